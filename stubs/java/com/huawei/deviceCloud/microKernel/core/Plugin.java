// Stand-in for the Huawei push SDK microKernel Plugin: a named plugin.
package com.huawei.deviceCloud.microKernel.core;

import com.huawei.deviceCloud.microKernel.PluginException;

public class Plugin {
    private final String name;

    public Plugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() throws PluginException {
    }

    public void stop() throws PluginException {
    }
}
