// Stand-in for Android's own Activity.onBackPressed (pops the fragment back stack first), which
// Robolectric's ShadowActivity replaces with a plain finish().
package stubs.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowBackActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        reflector(Back.class, activity).onBackPressed();
    }

    @ForType(Activity.class)
    interface Back {
        @Direct
        void onBackPressed();
    }
}
