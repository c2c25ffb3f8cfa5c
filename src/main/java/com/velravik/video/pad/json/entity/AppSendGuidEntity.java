/*
 * Builds the request that sends a guid to the server with the stored session key, and reads the
 * code from the reply.
 */
package com.velravik.video.pad.json.entity;

import android.content.Context;

import com.velravik.video.pad.preference.GlobalPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给服务器发送guid的json对象
 */
public class AppSendGuidEntity extends RequestEntity{
	/**会话信息*/
	private String sessionKey;
	/**用户guid*/
	private String guid;
	public AppSendGuidEntity(Context context, int requestId, String guid) {
		// Page and page size are fixed at 0; the session key is read once here, so a later change
		// in the prefs is only seen after setSessionKey.
		super(requestId,"AppSendGuid",0,0);
		sessionKey = GlobalPrefs.getPreferences(context).getSessionKey();
		this.guid = guid;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	@Override
	public JSONObject getJsonValue() {
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonBodyObj = new JSONObject();
		try {
			jsonObj.put("cmd", mCmd);
			jsonObj.put("request_id", mRequestId);
			jsonObj.put("page", mPage);
			jsonObj.put("page_size", mPageSize);
			jsonBodyObj.put("session_key", sessionKey);
            jsonBodyObj.put("guid", guid);
            jsonObj.put("body", jsonBodyObj);
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers get null, not a partial object, if any put fails.
			jsonObj = null;
		}
		return jsonObj;
	}
	@Override
	public Object getResultValue(JSONObject resultJson) {
		// Gives an Integer, 0 when the reply has no numeric code.
		return resultJson.optInt("code");
	}
}
