/*
 * Callback contract for platform calls: the implementer receives a successful result, a failure
 * that carries an HttpException, or a failed command identified by an int index.
 */
package com.velravik.video.sdk.platform.handler;

import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.result.PlatformResult;

public interface PlatformResultHandler {

    /**
     * http result 正确
     */
    void onSuccess(PlatformResult result);
    /**
     * 无效的 HttpResult
     */
    void onOtherFailure(PlatformResult result, HttpException httpException);
    /**
     * 执行命令失败
     */
    void onCommandExecFailure(PlatformResult result, int index);
}
