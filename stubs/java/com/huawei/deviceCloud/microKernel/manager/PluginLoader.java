// Stand-in for the Huawei push SDK microKernel PluginLoader: no plugin server, so a plugin is loaded by installing and starting it by name.
package com.huawei.deviceCloud.microKernel.manager;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.core.Plugin;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.util.EXLogger;

public class PluginLoader {
    private final MicroKernelFramework framework;

    private PluginLoader(MicroKernelFramework framework) {
        this.framework = framework;
    }

    public static PluginLoader create(Context context, MicroKernelFramework framework) {
        return new PluginLoader(framework);
    }

    public void start() {
    }

    public void cancelDownload() {
    }

    /** No update source exists, so there is nothing to report. */
    public void checkPlugin(String filedir, Context context, IUpdateNotifier notifier) {
    }

    public void loadPlugin(String filedir) {
        try {
            framework.startPlugin(framework.installPlugin(new Plugin(filedir)));
        } catch (PluginException e) {
            EXLogger.getInstance().e("load plugin failed: ", filedir, e);
        }
    }
}
