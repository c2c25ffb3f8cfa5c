// The logged-in platform account and the client of the platform's commands (HTTP POST of JSON to SERVER).
package com.velravik.video.sdk.platform.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.http.VelravikHttpClient;
import com.velravik.video.sdk.http.exception.HttpClientException;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.request.content.JsonBody;
import com.velravik.video.sdk.http.response.Response;
import com.velravik.video.sdk.http.response.handler.HttpModelHandler;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.constant.ClientType;
import com.velravik.video.sdk.platform.constant.CollectionType;
import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.constant.DeviceServiceState;
import com.velravik.video.sdk.platform.constant.DeviceServiceType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.RecordTotalDays;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.constant.VelravikDnsServer;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.request.AppVerCheckRequest;
import com.velravik.video.sdk.platform.request.BaseRequest;
import com.velravik.video.sdk.platform.request.DeviceCheckIsAddedRequest;
import com.velravik.video.sdk.platform.request.DeviceGetCloudStateRequest;
import com.velravik.video.sdk.platform.request.DeviceGetUpdateCloudInfoRequest;
import com.velravik.video.sdk.platform.request.DeviceInfoRequest;
import com.velravik.video.sdk.platform.request.DeviceOrderCloudAddRequest;
import com.velravik.video.sdk.platform.request.DeviceOrderCloudListRequest;
import com.velravik.video.sdk.platform.request.DeviceRenewCloudServicesRequest;
import com.velravik.video.sdk.platform.request.GetCloudServicesRequest;
import com.velravik.video.sdk.platform.request.GetPushListRequest;
import com.velravik.video.sdk.platform.request.GetServicesPriceInfoRequest;
import com.velravik.video.sdk.platform.request.GetSysPushListRequest;
import com.velravik.video.sdk.platform.request.PushSetReadRequest;
import com.velravik.video.sdk.platform.request.RecordGetRequest;
import com.velravik.video.sdk.platform.request.RecordSetRequest;
import com.velravik.video.sdk.platform.request.SysPushSetReadRequest;
import com.velravik.video.sdk.platform.request.UserAuthRequest;
import com.velravik.video.sdk.platform.request.UserDelCloudServiceRequest;
import com.velravik.video.sdk.platform.request.UserDeviceAddRequest;
import com.velravik.video.sdk.platform.request.UserDeviceDelRequest;
import com.velravik.video.sdk.platform.request.UserDeviceEditRequest;
import com.velravik.video.sdk.platform.request.UserDeviceGetRecordInfoRequest;
import com.velravik.video.sdk.platform.request.UserDeviceListRequest;
import com.velravik.video.sdk.platform.request.UserDeviceServicesApplyRequest;
import com.velravik.video.sdk.platform.request.UserDeviceServicesGetRequest;
import com.velravik.video.sdk.platform.request.UserDeviceShareDelRequest;
import com.velravik.video.sdk.platform.request.UserDeviceShareRequest;
import com.velravik.video.sdk.platform.request.UserDevicesShareListRequest;
import com.velravik.video.sdk.platform.request.UserEditRequest;
import com.velravik.video.sdk.platform.request.UserForgetPwdCheckRequest;
import com.velravik.video.sdk.platform.request.UserForgetPwdRequest;
import com.velravik.video.sdk.platform.request.UserInfoRequest;
import com.velravik.video.sdk.platform.request.UserLogoutRequest;
import com.velravik.video.sdk.platform.request.UserRecordListRequest;
import com.velravik.video.sdk.platform.request.UserRegCheckRequest;
import com.velravik.video.sdk.platform.request.UserRegRequest;
import com.velravik.video.sdk.platform.request.UserSetLikeNameRequest;
import com.velravik.video.sdk.platform.request.UserSetLikeRequest;
import com.velravik.video.sdk.platform.request.UserSetPhotoRequest;
import com.velravik.video.sdk.platform.response.BaseResponse;
import com.velravik.video.sdk.platform.response.UserAuthResponse;
import com.velravik.video.sdk.platform.result.CreateCloudServiceOrderResult;
import com.velravik.video.sdk.platform.result.GetClientVersionInfoResult;
import com.velravik.video.sdk.platform.result.GetCloudRecordListResult;
import com.velravik.video.sdk.platform.result.GetCloudRecordPlayInfoResult;
import com.velravik.video.sdk.platform.result.GetCloudServiceCurrentOrderResult;
import com.velravik.video.sdk.platform.result.GetCloudServiceOrderListResult;
import com.velravik.video.sdk.platform.result.GetCloudServicePriceResult;
import com.velravik.video.sdk.platform.result.GetCloudServiceRenewPriceResult;
import com.velravik.video.sdk.platform.result.GetCloudServiceUpdatePriceResult;
import com.velravik.video.sdk.platform.result.GetCloudServicesResult;
import com.velravik.video.sdk.platform.result.GetCloudStateResult;
import com.velravik.video.sdk.platform.result.GetCloudStoragePlanResult;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.velravik.video.sdk.platform.result.GetDeviceServicesListResult;
import com.velravik.video.sdk.platform.result.GetDeviceShareListResult;
import com.velravik.video.sdk.platform.result.GetPublicDeviceListResult;
import com.velravik.video.sdk.platform.result.GetPushMsgListResult;
import com.velravik.video.sdk.platform.result.GetSystemMsgListResult;
import com.velravik.video.sdk.platform.result.GetUserInfoResult;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.velravik.video.sdk.service.VelravikService;
import com.velravik.video.sdk.utils.DnsAnalysisUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static commands need no Session object, instance commands run on one; every command except login
 * goes through send, and when the reply code is 0 the command's Reply lambda turns the reply into
 * its typed result on the main thread.
 */
public class Session {
    /**
     * PLATFORM_HOST and POLICY_HOST are the names initDomain resolves; until it succeeds, SERVER
     * keeps PLATFORM_HOST as its host.
     */
    private static final String PLATFORM_HOST = "platform.vendor.example.com";
    private static final String POLICY_HOST = "video-policy.vendor.example";
    /**
     * Name of the private SharedPreferences file; getSession reads the keys username, password,
     * userid and apptype from it, modifyPassword rewrites password, and logout clears it all.
     */
    private static final String PREFS = "Velravik_Session";

    /** The platform's URL; holds the host name until initDomain has resolved it. */
    public static volatile String SERVER = "http://" + PLATFORM_HOST + "/";
    /**
     * The process-wide current session, volatile so a write on one thread is seen on others;
     * getSession fills it from the stored login, reLogin sets it, and sessionError changes its
     * state.
     */
    static volatile Session session;

    private final String username;
    /**
     * password is not final because modifyPassword replaces it after the platform accepts the new
     * one; userId, appType and sessionState are reassigned by reLogin, and sessionState also by
     * logout and sessionError.
     */
    private String password;
    private String userId;
    private int appType;
    private SessionState sessionState;

    /**
     * Package-private, so only code in this package can create a Session directly.
     */
    Session(String username, String password, String userId, int appType, SessionState sessionState) {
        this.username = username;
        this.password = password;
        this.userId = userId;
        this.appType = appType;
        this.sessionState = sessionState;
    }

    /** The current session, restored from what the last login stored; null when there is none. */
    public static Session getSession() {
        Context context = Velravik.getContext();
        // Restores only while no session is cached and a context exists; once a session is cached
        // it is returned as is, even when its state is EXPIRE or FORCEDOFF.
        if (session == null && context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String username = prefs.getString("username", null);
            // A missing or empty stored username leaves the cache empty, so each later call reads
            // the preferences again.
            if (!TextUtils.isEmpty(username)) {
                // The restored session is marked ONLINE from stored data alone, without asking the
                // platform; a stale login is only noticed when a later reply carries code 307, 201
                // or 331 and send calls sessionError.
                session = new Session(username, prefs.getString("password", null), prefs.getString("userid", null),
                        prefs.getInt("apptype", 0), SessionState.ONLINE);
            }
        }
        return session;
    }

    /** Resolves the platform and video-policy hosts on a worker thread into SERVER and VIDEO_POLICY_SERVER. */
    public static void initDomain() {
        // Returns at once; until the task finishes, requests built by send still use the host-name
        // URL in SERVER, and ones built after it finishes use the resolved address.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Looks up both names in one call through VelravikDnsServer.DEFAULT; a name with
                // no entry in the returned map falls through to the other lookups in resolve.
                Map<String, String> ips = DnsAnalysisUtil.dnsAnalysisByVelravik(VelravikDnsServer.DEFAULT,
                        Arrays.asList(PLATFORM_HOST, POLICY_HOST));
                String server = resolve(ips, PLATFORM_HOST);
                // SERVER changes only when resolve returns non-null; otherwise it keeps the
                // host-name URL, so requests still go out by name.
                if (server != null) {
                    SERVER = "http://" + server + "/";
                }
                String policy = resolve(ips, POLICY_HOST);
                if (policy != null) {
                    DanaDevSession.VIDEO_POLICY_SERVER = policy;
                }
            }
        });
    }

    /**
     * Tries three lookups in order, each only when the one before gave null or an empty string:
     * the map from the batch query, then dnsAnalysisBy114, then dnsAnalysisByNative; the last
     * lookup's answer is returned even if it is empty.
     */
    private static String resolve(Map<String, String> ips, String host) {
        String ip = ips.get(host);
        if (TextUtils.isEmpty(ip)) {
            ip = DnsAnalysisUtil.dnsAnalysisBy114(host);
        }
        if (TextUtils.isEmpty(ip)) {
            ip = DnsAnalysisUtil.dnsAnalysisByNative(host);
        }
        return ip;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getAppType() {
        return appType;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public static void regist(int requestId, String username, String password, UserType userType, String extra,
                              PlatformResultHandler handler) {
        // Registration needs no session; the account type goes as its number, 1 for EMAIL or 2 for
        // PHONE, and the reply yields a plain PlatformResult.
        send(new UserRegRequest(requestId, username, password, userType.getNum()), requestId, PlatformCmd.regist,
                handler, null);
    }

    public static void checkRegist(int requestId, String username, String activeCode, PlatformResultHandler handler) {
        send(new UserRegCheckRequest(requestId, username, activeCode), requestId, PlatformCmd.checkRegist, handler, null);
    }

    public static void forgetPassword(int requestId, String username, PlatformResultHandler handler) {
        send(new UserForgetPwdRequest(requestId, username), requestId, PlatformCmd.forgetPassword, handler, null);
    }

    public static void checkForgetPassword(int requestId, String username, String newPassword, String activeCode,
                                           PlatformResultHandler handler) {
        send(new UserForgetPwdCheckRequest(requestId, username, newPassword, activeCode), requestId,
                PlatformCmd.checkForgetPassword, handler, null);
    }

    /** pushId goes as the app's device id; the reply is handled by UserAuthHandler. */
    public static void login(int requestId, String username, String password, AppType appType, String pushId,
                             String location, PlatformResultHandler handler) {
        // The language code of the default locale, such as "en", goes with the credentials and
        // pushId.
        UserAuthRequest request = new UserAuthRequest(requestId, username, password, pushId, appType,
                Locale.getDefault().getLanguage(), location);
        // login alone skips send: its reply goes to UserAuthHandler, which is given the
        // credentials and app type, so none of send's code checks or session-error handling is
        // used here.
        VelravikHttpClient.newApacheHttpClient(Velravik.getContext()).executeAsync(
                new Request(SERVER).setHttpBody(new JsonBody(request)),
                new UserAuthHandler(handler, requestId, username, password, appType));
    }

    public static void getUserInfo(final int requestId, String username, PlatformResultHandler handler) {
        // As in every send call with a Reply, the lambda runs only for reply code 0, and a
        // JsonParseException it throws reaches the handler through onOtherFailure.
        send(new UserInfoRequest(requestId, username), requestId, PlatformCmd.getUserInfo, handler,
                r -> new GetUserInfoResult(requestId, r.getBody(UserInfo.class)));
    }

    public static void getPublicDeviceList(final int requestId, int page, int pageSize, PlatformResultHandler handler) {
        // Uses the same list request as getDeviceList with GetType.PUBLIC fixed, and needs no
        // Session object.
        send(new UserDeviceListRequest(requestId, GetType.PUBLIC, page, pageSize), requestId,
                PlatformCmd.getPublicDeviceList, handler,
                r -> new GetPublicDeviceListResult(requestId, r.getBodyAsList(Device.class)));
    }

    public static void getClientVersionInfo(final int requestId, String clientId, ClientType clientType,
                                            PlatformResultHandler handler) {
        // Velravik.getContext() must already hold a context; the app's own package info supplies
        // versionName and versionCode.
        Context context = Velravik.getContext();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failure to find the app's own package is rethrown as IllegalStateException on the
            // caller's thread, and nothing is sent.
            throw new IllegalStateException(e);
        }
        // Sends the OS release, maker and model, a fixed 1, and 64 when the device lists any
        // 64-bit ABI or 32 otherwise, so a phone listing arm64-v8a reports 64.
        send(new AppVerCheckRequest(requestId, clientId, clientType.getNum(), Build.VERSION.RELEASE, Build.MANUFACTURER,
                        Build.MODEL, 1, Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 64 : 32, info.versionName,
                        info.versionCode), requestId, PlatformCmd.getClientVersionInfo, handler,
                r -> new GetClientVersionInfoResult(requestId, r.getBody(ClientUpdateInfo.class)));
    }

    /** Logs this account in again; on success the session is online and the service runs again. */
    public void reLogin(final int requestId, String pushId, String location, final AppType appType,
                        PlatformResultHandler handler) {
        // Resends the username and password held by this object; on a non-zero code none of the
        // Reply's changes are made.
        send(new UserAuthRequest(requestId, username, password, pushId, appType, Locale.getDefault().getLanguage(),
                location), requestId, PlatformCmd.reLogin, handler, r -> {
            // user_id from the auth reply replaces userId in memory only; unlike modifyPassword,
            // nothing here writes the preferences.
            userId = r.getBody(UserAuthResponse.class).user_id;
            this.appType = appType.getNum();
            sessionState = SessionState.ONLINE;
            // Makes this object the one getSession returns, even if another session was cached.
            session = this;
            Context context = Velravik.getContext();
            // startService runs on the main thread here because handleResponse posts send's
            // onSuccess there.
            context.startService(new Intent(context, VelravikService.class));
            return new PlatformResult(requestId, PlatformCmd.reLogin);
        });
    }

    /** Takes the session offline at once: the stored login is removed and the service stops. */
    public void logout(int requestId, PlatformResultHandler handler) {
        // send only queues the request; the steps below do not wait for or depend on the
        // platform's answer.
        send(new UserLogoutRequest(requestId), requestId, PlatformCmd.logout, handler, null);
        sessionState = SessionState.EXPIRE;
        Context context = Velravik.getContext();
        // commit writes synchronously, so the stored login is gone before this method returns; the
        // static session is not cleared here, so getSession keeps returning whatever is cached.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        context.stopService(new Intent(context, VelravikService.class));
    }

    public void modifyPassword(final int requestId, final String newPassword, PlatformResultHandler handler) {
        send(new UserEditRequest(requestId, newPassword), requestId, PlatformCmd.modifyPassword, handler, r -> {
            // The new password is kept in memory and preferences only after code 0, so a rejected
            // change leaves the old one for reLogin.
            password = newPassword;
            Velravik.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("password", newPassword).commit();
            return new PlatformResult(requestId, PlatformCmd.modifyPassword);
        });
    }

    public void setAccountAlias(int requestId, String alias, PlatformResultHandler handler) {
        send(new UserSetLikeNameRequest(requestId, alias), requestId, PlatformCmd.setAccountAlias, handler, null);
    }

    public void setAccountPortrait(int requestId, String photoBase64, PlatformResultHandler handler) {
        send(new UserSetPhotoRequest(requestId, photoBase64), requestId, PlatformCmd.setAccountPortrait, handler, null);
    }

    public void addDevice(int requestId, String deviceId, String alias, PlatformResultHandler handler) {
        send(new UserDeviceAddRequest(requestId, deviceId, alias), requestId, PlatformCmd.addDevice, handler, null);
    }

    public void deleteDevice(int requestId, String deviceId, PlatformResultHandler handler) {
        send(new UserDeviceDelRequest(requestId, deviceId), requestId, PlatformCmd.deleteDevice, handler, null);
    }

    public void setDeviceAlias(int requestId, String deviceId, String alias, PlatformResultHandler handler) {
        send(new UserDeviceEditRequest(requestId, deviceId, alias), requestId, PlatformCmd.setDeviceAlias, handler, null);
    }

    public void getDeviceList(final int requestId, GetType getType, int page, int pageSize,
                              PlatformResultHandler handler) {
        send(new UserDeviceListRequest(requestId, getType, page, pageSize), requestId, PlatformCmd.getDeviceList,
                handler, r -> new GetDeviceListResult(requestId, r.getBodyAsList(Device.class)));
    }

    public void getDeviceAddState(final int requestId, List<String> deviceIds, int page, int pageSize,
                                  PlatformResultHandler handler) {
        send(new DeviceCheckIsAddedRequest(requestId, deviceIds, page, pageSize), requestId,
                PlatformCmd.getDeviceAddState, handler,
                r -> new GetDeviceAddStateResult(requestId, r.getBodyAsList(DeviceAddState.class)));
    }

    public void getDeviceOtherInfo(final int requestId, List<String> deviceIds, PlatformResultHandler handler) {
        send(new DeviceInfoRequest(requestId, deviceIds), requestId, PlatformCmd.getDeviceOtherInfo, handler,
                r -> new GetDeviceOtherInfoResult(requestId, r.getBodyAsList(DeviceOtherInfo.class)));
    }

    /** Every requested device gets a list of the user names it is shared with, empty when none. */
    public void getDeviceShareList(final int requestId, final List<String> deviceIds, int page, int pageSize,
                                   PlatformResultHandler handler) {
        send(new UserDevicesShareListRequest(requestId, deviceIds, page, pageSize), requestId,
                PlatformCmd.getDeviceShareList, handler, r -> {
            // Starts every requested id with an empty list, then lets reply entries replace them;
            // asking for A and B when the reply lists only A with u1 gives A to [u1] and B to [].
            Map<String, List<String>> shares = new HashMap<>();
            for (String id : deviceIds) {
                shares.put(id, new ArrayList<String>());
            }
            for (ShareUsers item : r.getBodyAsList(ShareUsers.class)) {
                // A reply entry for an id not asked for is added too, and a repeated id keeps its
                // last entry.
                shares.put(item.deviceId, item.shareUsers);
            }
            return new GetDeviceShareListResult(requestId, shares);
        });
    }

    /** Public share actions go with the user name "xxxx", cancelling all shares with "". */
    public void shareDevice(int requestId, String deviceId, ShareActionType action, String userName,
                            PlatformResultHandler handler) {
        // SET_PUBLIC_SHARE and ADD_PRIVATE_SHARE both send 1, and the three cancel actions all
        // send 2, so the forced user name is what sets the public and cancel-all requests apart
        // from the private ones.
        if (action == ShareActionType.SET_PUBLIC_SHARE || action == ShareActionType.CANCEL_PUBLIC_SHARE) {
            userName = "xxxx";
        } else if (action == ShareActionType.CANCEL_ALL_SHARE) {
            userName = "";
        }
        send(new UserDeviceShareRequest(requestId, deviceId, userName, action.getNum()), requestId,
                PlatformCmd.shareDevice, handler, null);
    }

    public void deleteDeviceShare(int requestId, String deviceId, PlatformResultHandler handler) {
        send(new UserDeviceShareDelRequest(requestId, deviceId), requestId, PlatformCmd.deleteDeviceShare, handler,
                null);
    }

    public void setDeviceCollection(int requestId, String deviceId, CollectionType type, PlatformResultHandler handler) {
        send(new UserSetLikeRequest(requestId, deviceId, type.getNum()), requestId, PlatformCmd.setDeviceCollection,
                handler, null);
    }

    public void getDeviceServicesList(final int requestId, String deviceId, PlatformResultHandler handler) {
        send(new UserDeviceServicesGetRequest(requestId, deviceId), requestId, PlatformCmd.getDeviceServicesList,
                handler, r -> new GetDeviceServicesListResult(requestId, r.getBodyAsList(DeviceService.class)));
    }

    public void setDeviceService(int requestId, String deviceId, DeviceServiceType type, DeviceServiceState state,
                                 PlatformResultHandler handler) {
        // Sends numbers, not enum names: turning push on is type 1 with state 1.
        send(new UserDeviceServicesApplyRequest(requestId, deviceId, type.getNum(), state.getNum()), requestId,
                PlatformCmd.setDeviceService, handler, null);
    }

    public void getCloudStoragePlan(final int requestId, String deviceId, PlatformResultHandler handler) {
        send(new RecordGetRequest(requestId, deviceId), requestId, PlatformCmd.getCloudStoragePlan, handler,
                r -> new GetCloudStoragePlanResult(requestId, RecordTotalDays.getRecordTotalDays(
                        r.getBody(JsonObject.class).get("total_days").getAsInt())));
    }

    public void setCloudStoragePlan(int requestId, String deviceId, RecordTotalDays days, PlatformResultHandler handler) {
        send(new RecordSetRequest(requestId, deviceId, days.getNum()), requestId, PlatformCmd.setCloudStoragePlan,
                handler, null);
    }

    public void getPushMsgList(final int requestId, String deviceId, int page, int pageSize,
                               PlatformResultHandler handler) {
        // Besides the messages, the reply's count field goes into the result unchanged.
        send(new GetPushListRequest(requestId, deviceId, page, pageSize), requestId, PlatformCmd.getPushMsgList,
                handler, r -> new GetPushMsgListResult(requestId, r.getBodyAsList(PushMsg.class), r.count));
    }

    public void setPushMsgRead(int requestId, String msgId, PlatformResultHandler handler) {
        // Integer.parseInt runs before anything is sent, so a non-numeric id such as "a1" throws
        // NumberFormatException on the caller's thread.
        send(new PushSetReadRequest(requestId, Integer.parseInt(msgId)), requestId, PlatformCmd.setPushMsgRead,
                handler, null);
    }

    public void getSystemMsgList(final int requestId, String deviceId, int page, int pageSize,
                                 PlatformResultHandler handler) {
        send(new GetSysPushListRequest(requestId, deviceId, page, pageSize), requestId, PlatformCmd.getSystemMsgList,
                handler, r -> new GetSystemMsgListResult(requestId, r.getBodyAsList(SystemMsg.class)));
    }

    public void setSystemMsgRead(int requestId, int msgId, PlatformResultHandler handler) {
        send(new SysPushSetReadRequest(requestId, msgId), requestId, PlatformCmd.setSystemMsgRead, handler, null);
    }

    public void getCloudState(final int requestId, List<DeviceChannel> channels, PlatformResultHandler handler) {
        send(new DeviceGetCloudStateRequest(requestId, channels), requestId, PlatformCmd.getCloudState, handler,
                r -> new GetCloudStateResult(requestId, r.getBodyAsList(CloudStateInfo.class)));
    }

    public void getCloudServices(final int requestId, PlatformResultHandler handler) {
        send(new GetCloudServicesRequest(requestId), requestId, PlatformCmd.getCloudServices, handler,
                r -> new GetCloudServicesResult(requestId, r.getBodyAsList(CloudService.class)));
    }

    public void getCloudServicePrice(final int requestId, CloudService service, int days, Country country,
                                     PlatformResultHandler handler) {
        // Sends the chosen service, day count and country; the reply body is read as one Price.
        send(new GetServicesPriceInfoRequest(requestId, service, days, country), requestId,
                PlatformCmd.getCloudServicePrice, handler,
                r -> new GetCloudServicePriceResult(requestId, r.getBody(Price.class)));
    }

    /** start and end in ms; channels null for all devices. */
    public void getCloudServiceOrderList(final int requestId, List<DeviceChannel> channels, long startTime,
                                         long endTime, int page, int pageSize, PlatformResultHandler handler) {
        send(new DeviceOrderCloudListRequest(requestId, channels, startTime, endTime, page, pageSize), requestId,
                PlatformCmd.getCloudServiceOrderList, handler,
                r -> new GetCloudServiceOrderListResult(requestId, r.getBodyAsList(HistoryCloudOrder.class)));
    }

    /** The order in force on the channel, or null in the result when there is none. */
    public void getCloudServiceCurrentOrder(final int requestId, DeviceChannel channel, PlatformResultHandler handler) {
        // Reuses the order list request with zeros for start, end, page and size, and treats the
        // first order the platform lists as the current one.
        send(new DeviceOrderCloudListRequest(requestId, Collections.singletonList(channel), 0, 0, 0, 0), requestId,
                PlatformCmd.getCloudServiceCurrentOrder, handler, r -> {
            List<HistoryCloudOrder> orders = r.getBodyAsList(HistoryCloudOrder.class);
            return new GetCloudServiceCurrentOrderResult(requestId, orders.isEmpty() ? null : orders.get(0));
        });
    }

    public void getCloudServiceUpdatePrice(final int requestId, HistoryCloudOrder order, CloudService newService,
                                           Country country, PlatformResultHandler handler) {
        send(new DeviceGetUpdateCloudInfoRequest(requestId, order, newService, country), requestId,
                PlatformCmd.getCloudServiceUpdatePrice, handler,
                r -> new GetCloudServiceUpdatePriceResult(requestId, r.getBody(Price.class)));
    }

    public void getCloudServiceRenewPrice(final int requestId, HistoryCloudOrder order, int days, Country country,
                                          PlatformResultHandler handler) {
        send(new DeviceRenewCloudServicesRequest(requestId, order, days, country), requestId,
                PlatformCmd.getCloudServiceRenewPrice, handler,
                r -> new GetCloudServiceRenewPriceResult(requestId, r.getBody(Price.class)));
    }

    /** Creates an unpaid order (after currentOrder, when given) and reports its id. */
    public void createCloudServiceOrder(final int requestId, DeviceChannel channel, HistoryCloudOrder currentOrder,
                                        CloudService service, int days, Country country,
                                        PlatformResultHandler handler) {
        // order_id is read as a string, so a numeric id such as 123 comes back as "123".
        send(new DeviceOrderCloudAddRequest(requestId, channel, currentOrder, service, days, country), requestId,
                PlatformCmd.createCloudServiceOrder, handler, r -> new CreateCloudServiceOrderResult(requestId,
                        r.getBody(JsonObject.class).get("order_id").getAsString()));
    }

    public void deleteCloudService(int requestId, String deviceId, int channel, PlatformResultHandler handler) {
        send(new UserDelCloudServiceRequest(requestId, deviceId, channel), requestId, PlatformCmd.deleteCloudService,
                handler, null);
    }

    /** dayStart in ms. */
    public void getCloudRecordList(final int requestId, String deviceId, int channel, long dayStart, int page,
                                   int pageSize, PlatformResultHandler handler) {
        // Integer division turns ms into whole seconds, so 1700000000999 ms is sent as 1700000000
        // and the sub-second part is dropped.
        send(new UserRecordListRequest(requestId, deviceId, channel, dayStart / 1000, page, pageSize), requestId,
                PlatformCmd.getCloudRecordList, handler,
                r -> new GetCloudRecordListResult(requestId, r.getBodyAsList(CloudRecord.class)));
    }

    /** time in ms. */
    public void getCloudRecordPlayInfo(final int requestId, String deviceId, int channel, long time,
                                       PlatformResultHandler handler) {
        // time is cut to whole seconds the same way; the reply is read as a list, one play info
        // per item.
        send(new UserDeviceGetRecordInfoRequest(requestId, deviceId, channel, time / 1000), requestId,
                PlatformCmd.getCloudRecordPlayInfo, handler,
                r -> new GetCloudRecordPlayInfoResult(requestId, r.getBodyAsList(CloudRecordPlayInfo.class)));
    }

    /**
     * Builds the command's typed result from a reply whose code is 0; send calls it on the main
     * thread and reports a JsonParseException from it through onFailure.
     */
    private interface Reply {
        PlatformResult make(BaseResponse response);
    }

    /**
     * Gson reads each getDeviceShareList reply item into this; the fields are package-visible so
     * the lambda reads them directly.
     */
    private static class ShareUsers {
        String deviceId;
        ArrayList<String> shareUsers;
    }

    /**
     * Posts the request to SERVER and answers the handler on the main thread with the caller's
     * request id: the reply's result on code 0 (a plain PlatformResult without a reply), the code
     * otherwise, a transport or parse failure as an HttpException.
     */
    private static void send(BaseRequest request, final int requestId, final PlatformCmd cmd,
                             final PlatformResultHandler handler, final Reply reply) {
        // SERVER is read on each call, so requests sent after initDomain resolves the host go to
        // the address; a new HTTP client is made per request.
        Request http = new Request(SERVER).setHttpBody(new JsonBody(request));
        VelravikHttpClient.newApacheHttpClient(Velravik.getContext()).executeAsync(http,
                new HttpModelHandler<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse response, Response httpResponse) {
                        // A non-zero code fails the command: the result carries the code and
                        // onCommandExecFailure gets it; code 500, for example, touches no session
                        // state.
                        if (response.code != 0) {
                            // 307, 201 and 331 mark the cached session before the caller hears of
                            // the failure, so a handler reading its state already sees EXPIRE or
                            // FORCEDOFF.
                            if (response.code == 307 || response.code == 201 || response.code == 331) {
                                sessionError(response.code);
                            }
                            PlatformResult result = new PlatformResult(requestId, cmd);
                            result.setErrorCode(response.code);
                            // A null handler is allowed; the command then runs with no one told of
                            // the outcome, though sessionError and any Reply side effects still
                            // apply.
                            if (handler != null) {
                                handler.onCommandExecFailure(result, response.code);
                            }
                            return;
                        }
                        PlatformResult result;
                        try {
                            // Commands without a Reply succeed with a bare PlatformResult; with
                            // one, its side effects, such as reLogin's state change, run before
                            // onSuccess.
                            result = reply == null ? new PlatformResult(requestId, cmd) : reply.make(response);
                        } catch (JsonParseException e) {
                            // A reply that parsed as BaseResponse but not as the command's body
                            // type goes through onFailure, so to the handler it looks the same as
                            // a network error.
                            onFailure(new HttpClientException(HttpClientException.ClientException.OtherException, e),
                                    httpResponse);
                            return;
                        }
                        if (handler != null) {
                            handler.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(HttpException exception, Response httpResponse) {
                        if (handler != null) {
                            // Bodies that are not a BaseResponse also end here; the session state
                            // is never changed on this path, whatever the exception.
                            handler.onOtherFailure(new PlatformResult(requestId, cmd), exception);
                        }
                    }
                });
    }

    /** 307 and 201: the session key is no longer valid; 331: the account logged in elsewhere. */
    private static void sessionError(int code) {
        SessionState state = code == 331 ? SessionState.FORCEDOFF : SessionState.EXPIRE;
        // Only a cached session is updated; when none is cached, nothing is read from preferences
        // and only the broadcast goes out.
        if (session != null) {
            session.sessionState = state;
        }
        // The broadcast carries the new state as a Serializable enum and the raw code, so a
        // receiver can tell 201 from 307 even though both map to EXPIRE.
        Intent intent = new Intent("com.velravik.video.sdk.action.ACTION_SESSION_ERROR");
        intent.putExtra("com.velravik.video.sdk.extra.EXTRA_SESSION_STATE", state);
        intent.putExtra("com.velravik.video.sdk.extra.EXTRA_SESSION_ERROR_CODE", code);
        Velravik.getContext().sendBroadcast(intent);
    }
}
