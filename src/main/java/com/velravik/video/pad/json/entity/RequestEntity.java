/*
 * Base class for one protocol request. The constructor sets the request id, command, page and page
 * size, and fetches the App instance. Subclasses build the JSON to send in getJsonValue and parse
 * the reply in getResultValue. Static helpers read the reply's integer "code" to decide whether it
 * succeeded.
 */
package com.velravik.video.pad.json.entity;

import com.velravik.common.utils.LogUtil;
import com.velravik.video.pad.App;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestEntity {

    private static final String TAG = RequestEntity.class.getSimpleName();

    protected App velravik;

    protected int mPage;
    protected int mPageSize;
    protected int mRequestId;
    protected String mCmd;

    public RequestEntity(int requestId, String cmd, int page, int pageSize) {
        velravik = App.getInstance_2();
        this.mRequestId = requestId;
        this.mCmd = cmd;
        this.mPage = page;
        this.mPageSize = pageSize;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestID) {
        this.mRequestId = requestID;
    }

    public String getCmd() {
        return mCmd;
    }

    public void setCmd(String Cmd) {
        this.mCmd = Cmd;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }


    public abstract JSONObject getJsonValue();

    /**
     * Returns -1 when "code" is missing or not an int, because the JSONException is caught. A null
     * resultJson still throws NullPointerException.
     */
    public static int getResultCode(JSONObject resultJson) {
        int resultCode = -1;

        try {
            resultCode = resultJson.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultCode;
    }

    /**
     * Results of checkResponseCode.
     */
    public static final int TYPE_SESSIONKEY_INVALID = 0;
    public static final int TYPE_LOGINED_BY_OTHER = 1;
    public static final int TYPE_OTHER = 2;

    public abstract Object getResultValue(JSONObject resultJson);

    /**
     * Codes 307 and 201 map to TYPE_SESSIONKEY_INVALID, and 331 maps to TYPE_LOGINED_BY_OTHER. Any
     * other code gives TYPE_OTHER (2), including success, and so does a reply without an int
     * "code": code 0, for example, returns 2.
     */
    public int checkResponseCode(JSONObject resultJson){
        int rst = TYPE_OTHER;
        try {
            int code = resultJson.getInt("code");
            if(code==307||code==201){
                rst = TYPE_SESSIONKEY_INVALID;
            }else if(code==331){
                rst = TYPE_LOGINED_BY_OTHER;
            }else{
                rst = TYPE_OTHER;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * True only for code 0. A non-zero code logs code_msg and returns false; a missing or non-int
     * code returns false without logging.
     */
    public static boolean isResultCodeCorrect(JSONObject resultJson) {
        boolean isCorrect = false;
        try {
            int code = resultJson.getInt("code");
            if (code == 0) {
                isCorrect = true;
            } else {
                LogUtil.e(TAG, resultJson.optString("code_msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isCorrect;
    }

}
