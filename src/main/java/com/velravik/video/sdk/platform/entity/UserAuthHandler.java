/*
 * Handles the HTTP reply to a login request. On a reply, a background task waits briefly on the
 * server address, then, when code is 0, parses the body and installs a new global Session. Its
 * result step then starts the service, reports a LoginResult to the optional handler and saves the
 * credentials to shared preferences. A non-zero code or a transport failure is reported to the
 * handler instead, with the same requestId.
 */
package com.velravik.video.sdk.platform.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.SimpleTask;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.response.Response;
import com.velravik.video.sdk.http.response.handler.HttpModelHandler;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.response.BaseResponse;
import com.velravik.video.sdk.platform.response.UserAuthResponse;
import com.velravik.video.sdk.platform.result.LoginResult;
import com.velravik.video.sdk.service.VelravikService;
import com.velravik.video.sdk.utils.DanaLog;

class UserAuthHandler extends HttpModelHandler<BaseResponse> {
	private final PlatformResultHandler loginHandler;
	private final int requestId;
	private final String username;
	private final String password;
	private final AppType appType;

	UserAuthHandler(PlatformResultHandler loginHandler, int requestId, String username,
		String password, AppType appType) {
		this.loginHandler = loginHandler;
		this.requestId = requestId;
		this.username = username;
		this.password = password;
		this.appType = appType;
	}

	@Override
	protected void onSuccess(final BaseResponse result, Response httpResponse) {
		new SimpleTask<UserAuthResponse>() {
			@Override
			protected UserAuthResponse doInBackground() {
				//sleep，忙等待（Busy Waiting），检查服务器地址是否已经分配，如果有服务器分配，再往下执行
				//轮询次数，最多45次：即45*100=4500ms
				for (int i = 0; i < 45; i++) {
					// Polls at most 45 times, 100 ms apart (45 × 100 = 4500 ms at most), and stops
					// as soon as Session.SERVER lacks ".com"; the loop only delays the login and
					// never fails it.
					if(!Session.SERVER.contains(".com")){
						break;
					}
					SystemClock.sleep(100);
				}
				UserAuthResponse byd = null;
				// Only code 0 parses the body and replaces Session.session; any other code returns
				// null and leaves a previous session in place.
				if (result.code == 0) {
					byd = result.getBody(UserAuthResponse.class);
					Session.session = new Session(username, password, byd.user_id, appType.getNum(), SessionState.ONLINE);
				}
				return byd;
			}

			@Override
			protected void onPostExecute(UserAuthResponse data) {
				// Success needs code 0 and a parsed body; otherwise the else branch reports
				// result.code to the handler.
				if (result.code == 0 && data != null) {
					DanaLog.w("UserAuth success");
					//登录成功，启动服务
					Context ctx = Velravik.getContext();
					Intent i = new Intent(ctx, VelravikService.class);
					ctx.startService(i);
					if (loginHandler != null) {
						// The service has already been asked to start before the handler hears of
						// success.
						LoginResult lr = new LoginResult(requestId, Session.session);
						loginHandler.onSuccess(lr);
					}
					//更新Session
					SharedPreferences preferences = Velravik.getContext().getSharedPreferences(
						"Velravik_Session", Context.MODE_PRIVATE);
					// commit writes synchronously; anything that later reads the Velravik_Session
					// file needs these same keys.
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("username", username);
					ed.putString("password", password);
					ed.putString("userid", data.user_id);
					ed.putInt("apptype", appType.getNum());
					ed.commit();
				} else {
					DanaLog.w("UserAuth fail:" + result.code);
					if (loginHandler != null) {
						loginHandler.onCommandExecFailure(new LoginResult(requestId), result.code);
					}
				}
			}
		}.execute();
	}

	@Override
	protected void onFailure(HttpException exception, Response httpResponse) {
		// Transport failures skip the background task, so no session is created and no wait
		// happens.
		DanaLog.e("UserAuth fail:" + exception);
		if (loginHandler != null) {
			loginHandler.onOtherFailure(new LoginResult(requestId), exception);
		}
	}
}
