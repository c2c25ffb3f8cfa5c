/*
 * Common envelope for every platform request. A subclass passes its command name and paging values
 * up, and the constructor stamps the current time in whole seconds and resolves a device id. When
 * a session exists, it also derives a session key from the command, request id, time and stored
 * password. The device id is cached in a static field shared by all requests. That field is filled
 * from memory first, then from SharedPreferences, then from the telephony device id. Because the
 * key hashes request_id and dana_time, both fields must hold their final values before
 * setSessionKey runs.
 */
package com.velravik.video.sdk.platform.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.utils.MD5Util;
import com.velravik.video.sdk.utils.TelephonyUtil;

public abstract class BaseRequest {
    /**
     * Command names sent in the cmd field; each request subclass passes one of these constants to
     * the constructor.
     */
    public static class Cmd {
        public static final String USER_REG = "UserReg";
        public static final String USER_REG_CHECK = "UserRegCheck";
        public static final String USER_AUTH = "UserAuth";
        public static final String DEVICE_CHECK_IS_ADDED = "DeviceCheckIsAdded";
        public static final String APP_VER_CHECK = "AppVerCheck";
        public static final String USER_INFO = "UserInfo";
        public static final String USER_SET_PHOTO = "UserSetPhoto";
        public static final String USER_EDIT = "UserEdit";
        public static final String USER_SET_SIGN = "UserSetSign";
        public static final String USER_LOGOUT = "UserLogout";
        public static final String USER_HB = "UserHb";
        public static final String USER_FORGOT_PASSWORD = "UserForgetPwd";
        public static final String USER_FORGOT_PASSWORD_CHECK = "UserForgetPwdCheck";
        public static final String USER_DEVICE_LIST = "UserDeviceList";
        public static final String USER_DEVICE_ADD = "UserDeviceAdd";
        public static final String USER_DEVICE_DEL = "UserDeviceDel";
        public static final String USER_DEVICE_EDIT = "UserDeviceEdit";
        public static final String USER_DEVICES_SHARE_LIST = "UserDevicesShareList";
        public static final String USER_DEVICE_SHARE = "UserDeviceShare";
        public static final String USER_DEVICE_SHARE_DEL = "UserDeviceShareDel";
        public static final String DEVICE_ROM_CHECK = "DeviceRomCheck";
        public static final String DEVICE_INFO = "DeviceInfo";
        public static final String DEVICE_ORDER_CLOUD_LIST = "DeviceOrderCloudList";
        public static final String DEVICE_GET_UPDATE_CLOUD_INFO = "DeviceGetUpdateCloudInfo";
        public static final String GET_CLOUD_SERVICES = "GetCloudServices";
        public static final String GET_SERVICES_PRICE_INFO = "GetServicesPriceInfo";
        public static final String DEVICE_ORDER_CLOUD_ADD = "DeviceOrderCloudAdd";
        public static final String DEVICE_RENEW_CLOUD_SERVICES = "DeviceRenewCloudServices";
        public static final String DEVICE_GET_CLOUD_STATE = "DeviceGetCloudState";
        public static final String USER_DEL_CLOUD_SERVICE = "UserDelCloudService";
        public static final String USER_GET_LIKE = "UserGetLike";
        public static final String USER_SET_LIKE = "UserSetLike";
        public static final String USER_SET_LIKE_NAME = "UserSetLikeName";
        public static final String RECORD_GET = "RecordGet";
        public static final String RECORD_SET = "RecordSet";
        public static final String QUERY_A = "QueryA";
        public static final String RECORD_LIST = "RecordList";
        public static final String USER_DEVICE_DETAIL_INFO = "UserDeviceDetailInfo";
        public static final String USER_DEVICE_SERVICES_GET = "UserDeviceServicesGet";
        public static final String USER_DEVICE_SERVICES_APPLY = "UserDeviceServicesApply";
        public static final String GET_DEVICE_FEATURE = "GetDeviceFeature";
        public static final String ISSUE_ADD = "IssueAdd";
        public static final String ISSUE_ADD_ATT = "IssueAddAtt";
        public static final String ISSUE_LIST = "IssueList";
        public static final String DOOR_BELL_STATE_LIST = "DoorBellStateList";
        public static final String REPORT_DOORBELL_STATE = "ReportDoorBellState";
        public static final String PUSH_SET_READ = "PushSetRead";
        public static final String GET_PUSH_LIST = "GetPushList";
        public static final String PUSH_MSG_ADV_LIST = "PushMsgAdvList";
        public static final String GET_SWAP_PRICE = "GetSwapPrice";
        public static final String GET_STATISTICAL_INFO = "GetStatisticalInfo";
        public static final String GET_SYS_PUSH_LIST = "GetSysPushList";
        public static final String SYS_PUSH_SET_READ = "SysPushSetRead";
        public static final String USER_RECORD_LIST = "UserRecordList";
        public static final String USER_DEVICE_GET_RECORD_INFO = "UserDeviceGetRecordInfo";
        public static final String SET_SCENE = "SetScene";
        public static final String GET_SCENE_LIST = "GetSceneList";
        public static final String GET_SCENE_DEVICE_STATE = "GetSceneDeviceState";
        public static final String SET_SCENE_DEVICE_STATE = "SetSceneDeviceState";
        public static final String SENSOR_DEVICE_LIST = "SensorDeviceList";
        public static final String SENSOR_DEVICE_STATE = "SensorDeviceState";
        public static final String SERVICE_TYPE_LIST = "ServicetypeList";
    }

    /**
     * Seconds since the epoch, truncated to int. The constructor overwrites this initial value,
     * and the value is part of the session-key hash.
     */
    public int dana_time = (int) (System.currentTimeMillis() / 1000);
    public int request_id;
    public String cmd = "";
    public String app_did = "";
    public int page;
    public int page_size;
    public String session_key = "";

    public BaseRequest(String cmd) {
        // Request id 0 and both paging fields 0.
        this(cmd, 0, 0);
    }

    /**
     * Through the four-argument constructor's positional order, itemCount ends up in page and
     * loadPage in page_size, with request id 0.
     */
    public BaseRequest(String cmd, int itemCount, int loadPage) {
        this(cmd, 0, itemCount, loadPage);
    }

    public BaseRequest(String cmd, int requestId) {
        this(cmd, requestId, 0, 0);
    }

    public BaseRequest(String cmd, int requestId, int loadPage, int itemCount) {
        // Integer.MIN_VALUE is mapped to 0. Any other id, including other negative ones, is kept
        // as given.
        if (requestId == Integer.MIN_VALUE) {
            requestId = 0;
        }
        this.cmd = cmd;
        this.request_id = requestId;
        this.page = loadPage;
        this.page_size = itemCount;
        // Stamped again here so that the time used in the session-key hash is taken at
        // construction. This line must run before setSessionKey.
        this.dana_time = (int) (System.currentTimeMillis() / 1000);
        // Once the static cache holds a non-empty id, later requests reuse it without reading
        // SharedPreferences or telephony again.
        this.app_did = getAppDid();
        Session session = Velravik.getSession();
        // Without a session, session_key stays an empty string. With one, the username is used as
        // the id and the password as the secret.
        if (session != null) {
            setSessionKey(session.getUsername(), session.getPassword());
        }
    }

    /**
     * Example: cmd "UserInfo", request_id 7, dana_time 1000 and secret s hash the string
     * "UserInfo71000s". The key is then the id, a space, that MD5 hash, a space and the API type
     * number. Anything that changes cmd, request_id or dana_time afterwards must call this again,
     * or the hash no longer matches the fields.
     */
    protected void setSessionKey(String id, String secret) {
        String sessionKey = MD5Util.MD5Hash(cmd + request_id + dana_time + secret);
        this.session_key = id + " " + sessionKey + " " + Velravik.getApiType().getNum();
    }

    /**
     * Stores the id in both the instance field and the shared static cache. An empty or null id is
     * replaced by the telephony device id and is not persisted. A non-empty id is written to the
     * "Velravik" SharedPreferences under "app_did", so getAppDid can find it once the static cache
     * is gone.
     */
    protected void setAppDid(String did) {
        app_did = did;
        appDid = did;

        if (TextUtils.isEmpty(app_did)) {
            app_did = TelephonyUtil.getDeviceId(Velravik.getContext());
            appDid = app_did;
        } else {
            Context context = Velravik.getContext();
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences("Velravik", Context.MODE_PRIVATE);
                // commit() writes synchronously on the calling thread. The whole write is skipped
                // when no Context is available.
                preferences.edit().putString("app_did", appDid).commit();
            }
        }
    }

    /**
     * Returns whatever the last lookup step produced. A telephony-derived id is cached only in
     * memory and is never written back to SharedPreferences.
     */
    protected String getAppDid() {
        // first try memory cache(static member variable)
        if (TextUtils.isEmpty(appDid)) {
            // then try sharedprefs
            Context context = Velravik.getContext();
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences("Velravik", Context.MODE_PRIVATE);
                appDid = preferences.getString("app_did", null);
            }
            // at last use telephony util
            if (TextUtils.isEmpty(appDid)) {
                appDid = TelephonyUtil.getDeviceId(Velravik.getContext());
            }
        }
        return appDid;
    }

    /**
     * Process-wide cache of the device id, shared by every request instance and subclass, and
     * filled lazily by getAppDid or setAppDid.
     */
    protected static String appDid = null;

}
