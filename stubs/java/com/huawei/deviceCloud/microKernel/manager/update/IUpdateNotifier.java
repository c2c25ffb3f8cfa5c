// Stand-in for the Huawei push SDK microKernel update notifier.
package com.huawei.deviceCloud.microKernel.manager.update;

public interface IUpdateNotifier {
}
