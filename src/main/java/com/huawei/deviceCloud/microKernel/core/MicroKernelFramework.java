/*
 * Serves as the plugin kernel's front end. At construction it hands itself to PluginRegistry's
 * static framework setter and builds one registry. Listener, lookup, install and service queries
 * go to that registry instance, while starting, stopping and uninstalling single plugins go
 * through PluginRegistry's static methods. Download, check and load work goes to a PluginLoader
 * that exists only after start(), so cancelDownload, checkSinglePlugin and loadPlugin need start()
 * to have run first. getInstance shares one framework built from the first context passed to it.
 */
package com.huawei.deviceCloud.microKernel.core;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.intf.IFrameworkListener;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;
import com.huawei.deviceCloud.microKernel.core.intf.IServiceListener;
import com.huawei.deviceCloud.microKernel.manager.PluginLoader;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.util.EXLogger;

import java.util.List;

public class MicroKernelFramework
{
    private static final EXLogger LOGGER = EXLogger.getInstance();

    /**
     * Set by the first getInstance call. The public constructor can still build further instances,
     * and each of them also calls PluginRegistry.setFramework with itself.
     */
    private static MicroKernelFramework instance = null;

    private Context context;

    private PluginRegistry registry = null;

    /**
     * Null until start() creates it through PluginLoader.create; each call to start() replaces it.
     */
    private PluginLoader pluginLoader;

    public MicroKernelFramework(Context context)
    {
        // Runs before the registry is constructed, so the static framework reference is already
        // set when the registry is built.
        PluginRegistry.setFramework(this);
        this.context = context;
        registry = new PluginRegistry();
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static MicroKernelFramework getInstance(Context context)
    {
        if (null == instance)
        {
            instance = new MicroKernelFramework(context);
        }
        return instance;
    }

    public void addFrameworkListener(IFrameworkListener iFrameworkListener)
    {
        registry.addFrameworkListener(iFrameworkListener);
    }

    public void addServiceListener(IServiceListener listener)
    {
        registry.addServiceListener(listener);
    }

    public void cancelDownload()
    {
        pluginLoader.cancelDownload();
    }

    public void checkSinglePlugin(String filedir, IUpdateNotifier notifier) throws Exception
    {
        pluginLoader.checkPlugin(filedir, context, notifier);
    }

    public Context getAppContext()
    {
        return context;
    }

    public Plugin getPlugin(String name)
    {
        return registry.getPlugin(name);
    }

    public IPluginContext getPluginContext()
    {
        return registry;
    }

    public Plugin[] getPlugins()
    {
        return registry.getPlugins();
    }

    public List getService(Object filter)
    {
        return registry.getService(filter);
    }

    public String getVersion()
    {
        return "1.1.10";
    }

    public Plugin installPlugin(Plugin plugin)
    {
        return registry.installPlugin(plugin);
    }

    /**
     * The directory path is also the registry lookup key, so a plugin already registered under
     * that name is not loaded again.
     */
    public void loadPlugin(String filedir)
    {
        Plugin plugin = getPlugin(filedir);
        if (null == plugin)
        {
            pluginLoader.loadPlugin(filedir);
        }
    }

    /**
     * The loader is handed this framework as well as the context, and it is started right away.
     */
    public void start() throws PluginException
    {
        pluginLoader = PluginLoader.create(context, this);
        pluginLoader.start();

        LOGGER.d("MicroKernelFramework init finished!");
    }

    public void startPlugin(Plugin plugin) throws PluginException
    {
        PluginRegistry.startPlugin(plugin);
    }

    /**
     * Starts plugins in list order. No exception is caught here, so the first failure ends the
     * loop. Framework listeners fire with "framework" only when the list is non-empty and every
     * start succeeded. Example: with 3 plugins where the second throws, one plugin is started and
     * no listener fires.
     */
    public void startPluginsByOrder(List plugins) throws Exception
    {
        LOGGER.d("startPluginsByOrder, Plugin number: ", plugins.size());
        int size = plugins.size();
        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                Plugin plugin = (Plugin) plugins.get(i);
                startPlugin(plugin);
            }

            LOGGER.d("trigger framework listener: all plugin started");
            PluginRegistry.triggerFrameworkListener("framework");
        }
    }

    /**
     * Every plugin gets a stop attempt, because any Throwable is logged and swallowed per plugin.
     * Service listeners are removed only after the loop.
     */
    public void stop() throws PluginException
    {
        Plugin[] plugins = registry.getPlugins();
        for (Plugin plugin : plugins)
        {
            try
            {
                plugin.stop();
            }
            catch (Throwable th)
            {
                LOGGER.e("stop Plugin error: ", plugin.getName(), th);
            }
        }
        registry.removeAllServiceListener();
    }

    public void stopPlugin(Plugin plugin) throws PluginException
    {
        PluginRegistry.stopPlugin(plugin);
    }

    public void uninstallPlugin(Plugin plugin) throws PluginException
    {
        PluginRegistry.uninstallPlugin(plugin);
    }
}
