// Stand-in for the Huawei push SDK microKernel service listener.
package com.huawei.deviceCloud.microKernel.core.intf;

public interface IServiceListener {
}
