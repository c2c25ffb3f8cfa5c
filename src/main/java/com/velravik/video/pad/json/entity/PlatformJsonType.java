/*
 * Holds the string keys and integer codes of a JSON request and reply protocol. It covers the
 * top-level keys for result code, paging, request id, share, command and body, and the many field
 * names that go inside a body. It also holds the command names in CmdType and small nested classes
 * of numeric values for fields such as app type, device type, share type and payment state.
 * Nothing here keeps state or runs logic: every member is a compile-time constant, so Java copies
 * its value into each user at compile time, and changing one means rebuilding the code that uses
 * it.
 */
package com.velravik.video.pad.json.entity;

public class PlatformJsonType {
    /**
     * Top-level reply keys. RequestEntity reads the same literals "code" and "code_msg" directly,
     * not through these fields, so editing the values here does not change what those helpers
     * parse.
     */
    public static final String CODE = "code";
    public static final String CODE_MSG = "code_msg";

    /**
     * Paging keys, which pair with the page and page size that RequestEntity stores for each
     * request.
     */
    public static final String COUNT = "count";
    public static final String PAGE = "page";
    public static final String PAGE_SIZE = "page_size";

    /**
     * Key that pairs with the int request id held by RequestEntity.
     */
    public static final String REQUEST_ID = "request_id";

    /**
     * Keys for sharing. SHARE_USER_NAME and SHARE_DEVICE_ID hold the same strings as
     * BODY_USER_NAME and BODY_DEVICE_ID, so either constant produces the same key in the JSON.
     */
    public static final String SHARE = "share";
    public static final String SHARE_ACTION = "action";
    public static final String SHARE_USER_NAME = "user_name";
    public static final String SHARE_DEVICE_ID = "device_id";
    public static final String SHARE_USERS = "share_users";

    public static final String BODY = "body";

    public static final String CMD = "cmd";

    /**
     * SHARE_ALL pairs its string with the numeric SHARE_ALL_ID of 0, and SHARE_NONE is the empty
     * string. The value 0 also equals ShareType.NONE and DeviceType.ALL, so a bare 0 only has
     * meaning together with the field it came from.
     */
    public static final String SHARE_ALL = "xxxx";
    public static final int SHARE_ALL_ID = 0;
    public static final String SHARE_NONE = "";

    /**
     * Fields that describe the client. client_ver and client_verid are distinct keys, just as
     * soft_ver (BODY_SOFTWARE_VER) and soft_verid (BODY_SOFTWARE_VERID) are further down.
     */
    public static final String BODY_CLIENT_ID = "client_id";
    public static final String BODY_CLIENT_VER = "client_ver";
    public static final String BODY_CLIENT_OS_TYPE = "client_os_type";
    public static final String BODY_CLIENT_OS_VER = "client_os_ver";
    public static final String BODY_CLIENT_OS_BYTE = "client_os_byte";
    public static final String BODY_CLIENT_VERID = "client_verid";
    public static final String BODY_CLIENT_VENDER = "client_vender";
    public static final String BODY_CLIENT_MODEL = "client_model";
    /**
     * App fields, all with the app_ prefix; BODY_APP_NETINFO further down joins the words as
     * "app_netinfo", while BODY_NET_INFO keeps the underscore as "net_info".
     */
    public static final String BODY_APP_DEVICE_ID = "app_device_id";
    public static final String BODY_APP_TYPE = "app_type";
    public static final String BODY_APP_LANG = "app_lang";
    public static final String BODY_APP_IMEI = "app_imei";
    /**
     * Account fields. The user_name string here is the same as SHARE_USER_NAME.
     */
    public static final String BODY_USER_NAME = "user_name";
    public static final String BODY_PHONE = "phone";
    public static final String BODY_USER_PASS = "user_pass";
    public static final String BODY_USER_ID = "user_id";
    public static final String BODY_ROM_VERSION = "rom_ver";
    public static final String BODY_ID = "id";
    public static final String BODY_NEW_PASS = "new_pass";
    public static final String BODY_ROM_STATUS = "rom_status";
    /**
     * Service and payment order fields. BODY_P_ORDERID ("p_orderid") and BODY_ORDER_ID
     * ("order_id") further down are different keys.
     */
    public static final String BODY_SERVICE_ID = "service_id";
    public static final String BODY_SERVICE_NAME = "service_name";
    public static final String BODY_PARTNER = "partner";
    public static final String BODY_SELLER_ID = "seller_id";
    public static final String BODY_TOTAL_FEE = "total_fee";
    public static final String BODY_DESC = "desc";
    public static final String BODY_P_ORDERID = "p_orderid";
    public static final String BODY_TOTAL_DAYS = "total_days";
    public static final String BODY_NOTIFY_URL = "notify_url";
    public static final String BODY_SIGN_TEXT = "sign_text";
    public static final String BODY_PAYMENT_METHODS = "payment_methods";
    public static final String BODY_PRODUCT_CODE = "product_code";
    public static final String BODY_COUNTRY = "country";
    public static final String BODY_CURRENCY = "currency";
    /**
     * File, photo and attachment fields; photo_path, photo_str and photo_url (BODY_PHOTO_URL) are
     * three separate keys.
     */
    public static final String BODY_BUCKET = "bucket";
    public static final String BODY_FILE_ID = "file_id";
    public static final String BODY_FILE_URL = "file_url";
    public static final String BODY_PHOTO_PATH = "photo_path";
    public static final String BODY_PHOTO_STR = "photo_str";
    public static final String BODY_ATT_PATH = "att_path";
    public static final String BODY_ATT_TYPE = "att_type";
    public static final String BODY_ATT_INFO = "att_info";
    public static final String BODY_TYPE_ID = "type_id";
    public static final String BODY_MAIL_ADDR = "mail_addr";
    public static final String BODY_OTHER_INFO = "other_info";
    /**
     * The wire name is "device_inf", not "device_info", so look it up through this constant rather
     * than retyping the name.
     */
    public static final String BODY_DEVICE_INFO = "device_inf";
    public static final String BODY_OWNER_NAME = "owner_name";
    public static final String BODY_LIKE_NAME = "like_name";
    public static final String BODY_OWNER_LIKE_NAME = "owner_like_name";
    public static final String BODY_GUID = "guid";
    public static final String BODY_CHECK_CODE = "check_code";
    public static final String BODY_POS_OFFSET = "pos_offset";
    public static final String BODY_TIME_LEN = "time_len";
    public static final String BODY_USER_TYPE = "user_type";
    public static final String BODY_IS_LIKE = "is_like";
    public static final String BODY_LOCATION = "location";
    public static final String BODY_UPDATE_LOG = "update_log";
    /**
     * Same string as SHARE_DEVICE_ID. BODY_DEVICE_IDS further down uses the plural "device_ids".
     */
    public static final String BODY_DEVICE_ID = "device_id";
    public static final String BODY_CHANNEL_NUM = "channel_num";
    public static final String BODY_CHAN_NO = "chan_no";
    public static final String BODY_ISSUE_ID = "issue_id";
    public static final String BODY_FB_ID = "fb_id";
    public static final String BODY_CONTENT = "content";
    public static final String BODY_SHOW_URL = "show_url";
    /**
     * The wire name is "downurl", with no underscore, unlike the other URL keys such as show_url
     * and file_url.
     */
    public static final String BODY_DOWNLOAD_URL = "downurl";
    public static final String BODY_ONLINE = "online";
    public static final String BODY_SN = "sn";
    public static final String BODY_DEVICE_TYPE = "device_type";
    public static final String BODY_CHANGE_LOG = "change_log";
    /**
     * soft_ver is kept apart from the ROM version key rom_ver (BODY_ROM_VERSION).
     */
    public static final String BODY_SOFTWARE_VER = "soft_ver";
    public static final String BODY_UPDATE_TIME = "update_time";
    public static final String BODY_FILE_NAME = "file_name";
    public static final String BODY_FILE_MD5 = "file_md5";
    public static final String BODY_GET_TYPE = "get_type";
    public static final String BODY_AUDIO_TYPE = "audio_type";
    public static final String BODY_VIDEO_TYPE = "video_type";
    public static final String BODY_EXTER_TOKEN = "exter_token";
    /**
     * Time-range keys; cur_time, create_time, update_time, expire_time and data_time are further
     * separate time keys.
     */
    public static final String BODY_START_TIME = "start_time";
    public static final String BODY_END_TIME = "end_time";
    public static final String BODY_NEW_SERVICE_ID = "new_service_id";
    public static final String BODY_SERVICE_VALUE = "service_value";
    public static final String BODY_RECORD_FLAG = "record_flag";
    public static final String BODY_RECORD_TYPE = "record_type";
    public static final String BODY_RECORD_VERSION = "record_version";
    /**
     * The wire name is "ipaddr", joined and shortened, not "ip_address".
     */
    public static final String BODY_IPADDRESS = "ipaddr";
    public static final String BODY_NET_INFO ="net_info";
    public static final String BODY_EXPIRE_TIME = "expire_time";
    public static final String BODY_STATUS = "status";
    public static final String BODY_ACTIVE_CODE = "active_code";
    public static final String BODY_SERVICE = "service";
    /**
     * Manufacturer contact fields, all with the fac_ prefix; fac_logopath joins its last two
     * words.
     */
    public static final String BODY_FAC_PHONE = "fac_phone";
    public static final String BODY_FAC_NAME = "fac_name";
    public static final String BODY_FAC_WEBSITE = "fac_website";
    public static final String BODY_FAC_MALLSITE = "fac_mallsite";
    public static final String BODY_FAC_LOGO_PATH = "fac_logopath";
    public static final String BODY_CORE_CODE = "core_code";
    public static final String BODY_IT_B_PAY = "it_b_pay";
    public static final String BODY_SESSION_KEY = "session_key";
    /**
     * Message fields for the push list and read-flag commands in CmdType; BODY_IS_READ takes the
     * values in IsRead.
     */
    public static final String BODY_MSG_ID = "msg_id";
    public static final String BODY_MSG_TYPE = "msg_type";
    public static final String BODY_MSG_TITLE = "msg_title";
    public static final String BODY_MSG_BODY = "msg_body";
    public static final String BODY_IS_ADDED="is_added";
    public static final String BODY_SERVICE_TYPE = "service_type";
    public static final String BODY_IS_READ = "is_read";
    public static final String BODY_APPR_VALUE = "appr_value";
    public static final String BODY_PHOTO_URL = "photo_url";
    public static final String BODY_STATE = "state";
    public static final String BODY_SERVICE_ARG = "service_arg";
    /**
     * The key is "servicetype_id", with no underscore between the words, unlike "service_type"
     * (BODY_SERVICE_TYPE).
     */
    public static final String BODY_SERVICE_TYPE_ID = "servicetype_id";
    public static final String BODY_FILE_BODY = "file_body";
    public static final String BODY_SUBJECT = "subject";
    public static final String BODY_DETAILS = "details";
    public static final String BODY_DATA_TIME = "data_time";
    public static final String BODY_APP_INFO = "app_info";
    public static final String BODY_SECRET_ID = "secret_id";
    public static final String BODY_SECRET_KEY = "secret_key";
    public static final String BODY_ACTIVE="active";
    public static final String BODY_NAME="name";
    public static final String BODY_ATT_FLAG = "att_flag";
    public static final String BODY_CLIENT_TYPE = "client_type";
    public static final String BODY_SOFTWARE_VERID = "soft_verid";
    public static final String BODY_QUERY_TYPE = "query_type";
    public static final String BODY_CREATE_TIME = "create_time";
    /**
     * Key whose values match ShareType, with NONE at 0.
     */
    public static final String BODY_SHARE_TYPE = "share_type";
    public static final String BODY_ORDER_ID = "order_id";
    public static final String BODY_CUR_TIME =  "cur_time";
    public static final String BODY_DEVICE_IDS = "device_ids";
    public static final String BODY_APP_NETINFO = "app_netinfo";
    public static final String BODY_SAVE_SITE = "save_site";
    public static final String BODY_SAVE_PATH = "save_path";

    /**
     * Command names. Each value is the CamelCase name of one operation, while the field keys above
     * are snake_case.
     */
    public static class CmdType {
        /**
         * Constant names and values differ in wording here: USER_FORGOT_PASSWORD_CHECK sends
         * "UserForgetPwdCheck", so search by value when matching logs or server names.
         */
        public static final String USER_REG_CHECK = "UserRegCheck";
        public static final String USER_FORGOT_PASSWORD_CHECK = "UserForgetPwdCheck";
        public static final String USER_FORGOT_PASSWORD = "UserForgetPwd";
        public static final String USER_REG = "UserReg";
        public static final String USER_AUTH = "UserAuth";
        public static final String USER_LOGOUT = "UserLogout";
        public static final String USER_EDIT = "UserEdit";
        public static final String USER_INFO = "UserInfo";
        public static final String USER_DEVICE_LIST = "UserDeviceList";
        public static final String USER_DEVICE_ADD = "UserDeviceAdd";
        public static final String USER_DEVICE_EDIT = "UserDeviceEdit";
        public static final String USER_DEVICE_DEL = "UserDeviceDel";
        public static final String USER_SET_PHOTO = "UserSetPhoto";
        public static final String ISSUE_LIST = "IssueList";
        public static final String ISSUE_ADD ="IssueAdd";
        public static final String ISSUE_ADD_ATT = "IssueAddAtt";
        public static final String ISSUE_SET_STATUS = "IssueSetStatus";
        public static final String ISSUE_FB_ADD = "IssueFbAdd";
        public static final String ISSUE_FB_LIST = "IssueFbList";
        public static final String ISSUE_FB_ADD_ATT = "IssueFbAddAtt";
        public static final String DEVICE_INFO = "DeviceInfo";
        public static final String DEVICE_ORDER_CLOUD_ADD = "DeviceOrderCloudAdd";
        public static final String DEVICE_ORDER_CLOUD_LIST = "DeviceOrderCloudList";
        public static final String USER_DEVICE_SERVICES_APPLY = "UserDeviceServicesApply";
        public static final String USER_DEVICE_SERVICES_GET = "UserDeviceServicesGet";
        /**
         * The value has a lowercase t ("ServicetypeList"), so a case-sensitive comparison with
         * "ServiceTypeList" would not match.
         */
        public static final String SERVICE_TYPE_LIST = "ServicetypeList";
        public static final String USER_RECORD_LIST = "UserRecordList";
        public static final String DEVICE_CHECK_IS_ADDED = "DeviceCheckIsAdded";
        public static final String DEVICE_RENEW_CLOUD_SERVICES = "DeviceRenewCloudServices";
        public static final String DEVICE_GET_UPDATE_CLOUD_INFO = "DeviceGetUpdateCloudInfo";
        public static final String GET_SERVICES_PRICE_INFO = "GetServicesPriceInfo";
        public static final String GET_PUSH_LIST = "GetPushList";
        /**
         * The value shortens System to "Sys", as SYSTEM_PUSH_SET_READ does.
         */
        public static final String GET_SYSTEM_PUSH_LIST = "GetSysPushList";
        public static final String PUSH_SET_READ = "PushSetRead";
        public static final String SYSTEM_PUSH_SET_READ = "SysPushSetRead";
        public static final String DEVICE_ROM_CHECK = "DeviceRomCheck";
        public static final String USER_HB = "UserHb";
        public static final String APP_SEND_GUID = "AppSendGuid";
        public static final String NET_INFO = "NetInfo";
        public static final String RECORD_GET ="RecordGet";
        public static final String DEVICE_GET_CLOUD_STATE = "DeviceGetCloudState";
        public static final String GET_CLOUD_SERVICES = "GetCloudServices";
        public static final String RECORD_SET = "RecordSet";
        public static final String USER_SET_LIKE = "UserSetLike";
        public static final String USER_SET_LIKE_NAME = "UserSetLikeName";
        /**
         * The three device-share commands go with the share keys above and with ActionType for
         * adding or cancelling a share.
         */
        public static final String USER_DEVICE_SHARE = "UserDeviceShare";
        public static final String USER_DEVICE_SHARE_LIST = "UserDeviceShareList";
        public static final String USER_DEVICE_SHARE_DEL = "UserDeviceShareDel";
        public static final String USER_DEVICE_GET_RECORD_INFO = "UserDeviceGetRecordInfo";
        public static final String QUERY_INFO = "QueryInfo";
    }

    /**
     * Sharing level of a device, from 0 to 2, where 0 means not shared.
     */
    public static class ShareType {
        public static final int NONE = 0;
        public static final int PUBLIC = 1;
        public static final int PRIVATE = 2;
    }

    /**
     * Client platform ids from 1 to 4. They do not match AppTypeForServerSupport: an iOS phone is
     * 1 here but 4 there, and Windows Phone is 3 here but 7 there. A value therefore has to be
     * mapped between the two, not copied.
     */
    public static class AppType {
        public static final int IOS = 1;
        public static final int ANDROID = 2;
        public static final int WIN_PHONE = 3;
        public static final int WINDOWS = 4;
    }
    /**
     * Finer platform ids from 1 to 7, plus OTHER at 99 for anything else. Only ANDROID_PHONE
     * shares its number, 2, with AppType.ANDROID.
     */
    public static class AppTypeForServerSupport {
        public static final int PC = 1;
        public static final int ANDROID_PHONE = 2;
        public static final int ANDROID_PAD = 3;
        public static final int IOS_PHONE = 4;
        public static final int IPAD = 5;
        public static final int IPOD = 6;
        public static final int WIN_PHONE = 7;

        public static final int OTHER = 99;
    }
    /**
     * Recording cause, 1 for alarm and 2 for plan. RecordTypeForServerSupport uses the same
     * numbers 1 and 2 with other meanings, so values from the two classes must not be mixed.
     */
    public static class RecordType {
        public static final int ALARM_TYPE = 1;
        public static final int PLAN_TYPE = 2;
    }

    /**
     * Origin of a record: 1 for a client user, 2 for the server side.
     */
    public static class RecordTypeForServerSupport {
        public static final int CLIENT_USER = 1;
        public static final int VELRAVIK_SERVER = 2;
    }

    /**
     * The only named success code. RequestEntity.isResultCodeCorrect tests against the literal 0,
     * which equals OK.
     */
    public static class CodeType {
        public static final int OK = 0;
    }

    /**
     * Kind of account identifier: 1 for email, 2 for phone.
     */
    public static class UserType {
        public static final int EMAIL = 1;
        public static final int PHONE = 2;
    }

    /**
     * Which device list to fetch, from 1 to 5. SHARE_WITH_ME (2) and SHARE_WITH_OTHERS (5) are not
     * next to each other in number.
     */
    public static class GetType {
        public static final int MINE = 1;
        public static final int SHARE_WITH_ME = 2;
        public static final int PUBLIC = 3;
        public static final int ATTENTION = 4;
        public static final int SHARE_WITH_OTHERS = 5;
    }

    /**
     * Read flag: 0 means unread, 1 means read.
     */
    public static class IsRead {
        public static final int UN_READ = 0;
        public static final int HAS_READED = 1;
    }

    /**
     * Device kinds. ALL takes 0, beside the concrete kinds 1 to 7, which alternate between DVR and
     * NVR from 2 onward. DANA_NVR sits apart at 100.
     */
    public static class DeviceType {
        public static final int ALL = 0;
        public static final int IPC = 1;
        public static final int DVR = 2;
        public static final int NVR = 3;
        public static final int DVR_1 = 4;
        public static final int NVR_1 = 5;
        public static final int DVR_2 = 6;
        public static final int NVR_2 = 7;

        public static final int DANA_NVR = 100;
    }

    /**
     * COLLECT is 1 and NOT_COLLECT is 0, the reverse of the order they are declared in, so the
     * value reads like a boolean flag.
     */
    public static class CollectionType {
        public static final int COLLECT = 1;
        public static final int NOT_COLLECT = 0;
    }

    /**
     * Auto-play setting from 0 to 2. A Java int field that was never set holds 0, which reads as
     * WIFI.
     */
    public static class AutoPlayDevice {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;
    }

    /**
     * Share action: 1 adds a share and 2 cancels it.
     */
    public static class ActionType {
        public static final int ADD_SHARE = 1;
        public static final int CANCEL_SHARE = 2;
    }

    /**
     * Online state: 0 is unknown, not offline, and offline is 2.
     */
    public static class OnlineType {
        public static final int UNKNOW = 0;
        public static final int ONLINE = 1;
        public static final int OFFLINE = 2;
    }

    /**
     * Service lengths in days; each int holds its own day count, so D_30 is 30.
     */
    public static class TotalDayType {
        public static final int D_7 = 7;
        public static final int D_15 = 15;
        public static final int D_30 = 30;
        public static final int D_60 = 60;
        public static final int D_90 = 90;
        public static final int D_120 = 120;
        public static final int D_150 = 150;
        public static final int D_180 = 180;
        public static final int D_360 = 360;
        /**
         * The enum's ordinals are positions, not day counts. D_30.ordinal() is 2 while
         * TotalDayType.D_30 is 30. The ninety-day entry is named _D_90, so
         * TotalDayEnum.valueOf("D_90") throws IllegalArgumentException.
         */
        public static enum TotalDayEnum {
            D_7, D_15, D_30, D_60, _D_90, D_120, D_150, D_180, D_360
        }
    }

    /**
     * Payment method ids from 1 to 3.
     */
    public static class PaymentMethods {
        public static final int ALIPAY = 1;
        public static final int UNIONPAY = 2;
        public static final int MOBILEPAY = 3;
    }

    /**
     * Two-letter ISO 3166 country codes.
     */
    public static class PayCountry {
        public static final String CHINA = "CN";
    }

    /**
     * Payment result. SUCCESS is 0, the same as CodeType.OK, and FAILURE is 1.
     */
    public static class PaymentState {
        public static final int SUCCESS = 0;
        public static final int FAILURE = 1;
    }

    /**
     * Home default choice. MINE (1) and SHARE (2) match GetType.MINE and GetType.SHARE_WITH_ME,
     * but COLLECT (3) is GetType.PUBLIC's number, not ATTENTION's 4.
     */
    public static class HomeDefault {
        public static final int MINE = 1;
        public static final int SHARE = 2;
        public static final int COLLECT = 3;
    }

    /**
     * Status from 1 to 8 in the listed order. Each waiting step is followed by its finished step:
     * WAIT_FEED_BACK 3 then FEED_BACK 4, WAIT_CONFIRM 5 then CONFIRM 6, WAIT_APPR 7 then APPR 8.
     */
    public static class Status {
        public static final int CREATE = 1;
        public static final int ACCEPTED = 2;
        public static final int WAIT_FEED_BACK = 3;
        public static final int FEED_BACK = 4;
        public static final int WAIT_CONFIRM = 5;
        public static final int CONFIRM = 6;
        public static final int WAIT_APPR = 7;
        public static final int APPR = 8;
    }

    /**
     * NOT_OPENED is 0 and HAS_OPENED is 1, although NOT_OPENED is declared second.
     * NOT_SUPPORT_OPEN, at 2, is a third state beyond on and off.
     */
    public static class CloudServiceState {
        public static final int HAS_OPENED = 1;
        public static final int NOT_OPENED = 0;
        public static final int NOT_SUPPORT_OPEN = 2;
    }

    /**
     * Who issues a query: 1 for the client server, 2 for a third-party server, 3 for the
     * platform's own server.
     */
    public static class QueryType {
        public static final int CLIENT_SERVER_TYPE = 1;
        public static final int THIRD_PARTY_SERVER_TYPE = 2;
        public static final int VELRAVIK_SERVER_TYPE = 3;
    }
    /**
     * Cloud record kinds: 0 means no alarm and 1 to 4 are alarm kinds.
     */
    public static class CloudRecordType{
        public static final int CLOUD_ALARM_NO = 0;
        public static final int CLOUD_ALARM_MD = 1;
        public static final int CLOUD_ALARM_VB = 2;
        public static final int CLOUD_ALARM_UD_1 = 3;
        public static final int CLOUD_ALARM_UD_2 = 4;
    }
}
