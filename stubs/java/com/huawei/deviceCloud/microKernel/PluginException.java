// Stand-in for the Huawei push SDK microKernel PluginException.
package com.huawei.deviceCloud.microKernel;

public class PluginException extends Exception {
}
