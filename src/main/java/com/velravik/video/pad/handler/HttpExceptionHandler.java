/*
 * Turns an HttpException into user feedback. It branches on the exception's category, casts to the
 * matching subclass and logs the specific reason. It then shows either a toast or, for a disabled
 * or failed network, a dialog that leads to the wireless settings. The Activity given to the
 * constructor guards and owns that dialog. One static weak reference to the last dialog is shared
 * by all instances, so repeated network failures in one Activity do not stack dialogs.
 */
package com.velravik.video.pad.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import java.lang.ref.WeakReference;

import com.velravik.common.R;
import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.http.exception.HttpClientException;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.exception.HttpNetException;
import com.velravik.video.sdk.http.exception.HttpServerException;

/**
 * Http返回错误处理器
 */
public class HttpExceptionHandler {
    public static final String TAG = HttpExceptionHandler.class.getSimpleName();
    /**
     * May be null, in which case network prompts are skipped.
     */
    private Activity context;

    public HttpExceptionHandler(Activity context) {
        this.context = context;
    }

    /**
     * 处理异常
     *
     * @param exception
     */
    public void handler(HttpException exception) {
        // The casts below rely on getType matching the concrete subclass; a type other than net,
        // server and client gets no log and no feedback.
        HttpException.ExceptionType type = exception.getType();
        if (type == HttpException.ExceptionType.net) {
            HttpNetException httpNetException = (HttpNetException) exception;
            HttpNetException.NetException netException = httpNetException.getExceptionType();
            if (netException == HttpNetException.NetException.NetworkDisabled) {
                LogUtil.d(TAG, "网络连接被禁用:" + netException.reason);
                //未开启网络提示用户去设置网络
                if (null != context && !context.isFinishing()) {
                    showPromptDialog(context);
                }
            } else if (netException == HttpNetException.NetException.NetworkError) {
                LogUtil.d(TAG, "网络连接错误:" + netException.reason);
                //未开启网络提示用户去设置网络
                if (null != context && !context.isFinishing()) {
                    showPromptDialog(context);
                }
            } else if (netException == HttpNetException.NetException.UnReachable) {
                LogUtil.d(TAG, "网络不可达:" + netException.reason);
                // Unreachable only shows a toast, with no settings prompt and no check on the
                // Activity.
                ToastUtil.showToast(R.string.error_http_network);
            }
        } else if (type == HttpException.ExceptionType.server) {
            HttpServerException httpServerException = (HttpServerException) exception;
            HttpServerException.ServerException serverException = httpServerException.getExceptionType();
            if (serverException == HttpServerException.ServerException.ServerInner) {
                LogUtil.d(TAG, "服务器内部错误:" + serverException.reason);
            } else if (serverException == HttpServerException.ServerException.ServerReject) {
                LogUtil.d(TAG, "服务器拒绝或无法提供服务:" + serverException.reason);
            } else if (serverException == HttpServerException.ServerException.RedirectTooMany) {
                LogUtil.d(TAG, "重定向次数过多:" + serverException.reason);
            }
            //通知用户服务器出错
            ToastUtil.showToast(com.velravik.video.hd.pad.R.string.error_http_server);
        } else if (type == HttpException.ExceptionType.client) {
            HttpClientException httpClientException = (HttpClientException) exception;
            HttpClientException.ClientException clientException = httpClientException.getExceptionType();
            if (clientException == HttpClientException.ClientException.UrlIsNull) {
                LogUtil.d(TAG, "Url访问地址为空出错:" + clientException.reason);
            } else if (clientException == HttpClientException.ClientException.OtherException) {
                LogUtil.d(TAG, "客户端程序内部出错:" + clientException.reason);
            }
            //通知用户客户端出错
            ToastUtil.showToast(com.velravik.video.hd.pad.R.string.error_http_client);
        }
    }


    /**
     * Static, so all handler instances share it. It keeps a reference to the Activity of the last
     * prompt only weakly, so a destroyed Activity can be collected.
     */
    private static WeakReference<AlertDialog> mPromptDialog;

    private static void showPromptDialog(final Activity context) {

        // No earlier prompt and a cleared weak reference both read as null here.
        AlertDialog promptDialog = mPromptDialog == null ? null : mPromptDialog.get();
        // A new dialog is built unless the last one is still showing for this same Activity; e.g.
        // two NetworkError calls in one Activity while the prompt is open leave one dialog, but a
        // call from another Activity gets its own.
        if (promptDialog == null || !promptDialog.isShowing() || promptDialog.getOwnerActivity() != context) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setMessage(com.velravik.video.hd.pad.R.string.error_http_network_unable);
            builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Uses the captured Activity to open the system wireless settings screen.
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

                    dialog.dismiss();
                }
            });
            // A null listener still lets cancel dismiss the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setInverseBackgroundForced(false);
            promptDialog = builder.create();
            // Recording the owner is what lets the check above compare against the calling
            // Activity next time.
            promptDialog.setOwnerActivity(context);
            promptDialog.show();
            // Saved after showing so later calls see it as the current prompt.
            mPromptDialog = new WeakReference<AlertDialog>(promptDialog);
        }
    }
}
