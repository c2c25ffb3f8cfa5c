// Stand-in for the Huawei push SDK microKernel PluginRegistry: installed plugins and listeners, in memory.
package com.huawei.deviceCloud.microKernel.core;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.intf.IFrameworkListener;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;
import com.huawei.deviceCloud.microKernel.core.intf.IServiceListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps plugins in one static map keyed by name, so a second plugin with the same name replaces
 * the first. Framework listeners sit in a static list shared by every instance, while service
 * listeners belong to each instance.
 */
public class PluginRegistry implements IPluginContext {
    private static MicroKernelFramework framework;
    private static final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private static final List<IFrameworkListener> frameworkListeners = new ArrayList<IFrameworkListener>();
    private final List<IServiceListener> serviceListeners = new ArrayList<IServiceListener>();

    static void setFramework(MicroKernelFramework f) {
        framework = f;
    }

    void addFrameworkListener(IFrameworkListener listener) {
        frameworkListeners.add(listener);
    }

    void addServiceListener(IServiceListener listener) {
        serviceListeners.add(listener);
    }

    Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    /** The installed plugins named by filter. */
    List getService(Object filter) {
        List<Plugin> found = new ArrayList<Plugin>();
        for (Plugin plugin : plugins.values()) {
            if (plugin.getName().equals(filter)) {
                found.add(plugin);
            }
        }
        return found;
    }

    Plugin installPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        return plugin;
    }

    void removeAllServiceListener() {
        serviceListeners.clear();
    }

    static void startPlugin(Plugin plugin) throws PluginException {
        plugin.start();
    }

    static void stopPlugin(Plugin plugin) throws PluginException {
        plugin.stop();
    }

    static void uninstallPlugin(Plugin plugin) throws PluginException {
        plugin.stop();
        plugins.remove(plugin.getName());
    }

    static void triggerFrameworkListener(String event) {
        for (IFrameworkListener listener : frameworkListeners) {
            listener.onFrameworkEvent(event);
        }
    }
}
