// Stand-in for the Huawei push SDK microKernel framework listener.
package com.huawei.deviceCloud.microKernel.core.intf;

public interface IFrameworkListener {
    void onFrameworkEvent(String event);
}
