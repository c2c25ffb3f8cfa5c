// Stand-in for the Huawei push SDK microKernel plugin context.
package com.huawei.deviceCloud.microKernel.core.intf;

public interface IPluginContext {
}
