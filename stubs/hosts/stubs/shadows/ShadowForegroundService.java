// Stand-in for Android's own Service.startForeground, which takes id 0 as "not in the foreground"
// with no notification needed; Robolectric's ShadowService reads the notification regardless.
package stubs.shadows;

import android.app.Notification;
import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(Service.class)
public class ShadowForegroundService extends ShadowService {
    @Implementation
    @Override
    protected void startForeground(int id, Notification notification) throws Exception {
        if (id != 0) {
            super.startForeground(id, notification);
        }
    }
}
