/*
 * Builds an IssueAdd request reporting a problem. The top level carries contact details, a
 * description, affected device ids and the app type. Nested AppInfo holds phone and app details,
 * and NetInfo holds network settings. The constructor copies its many arguments into this tree one
 * by one, storing every string as given, including null.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class IssueAddRequest extends BaseRequest {
    public Body body;

    /**
     * Nineteen arguments, many of them consecutive Strings, so swapped arguments still compile.
     * Callers must follow this exact order, which matches the assignments that follow.
     */
    public IssueAddRequest(int reqId, int serviceTypeId, String name, String mailAddress, String phoneNum,
            String issueDescribe, List<String> liveDeviceIds, int appType, String mobileAppImei, String brand,
            String model, String osVersion, String appVersion, String localNetIp, String netMask, String gateway,
            String nameServer, String netType, String otherMsg) {
        super(Cmd.ISSUE_ADD, reqId);
        body = new Body();
        body.servicetype_id = serviceTypeId;
        body.name = name;
        body.mail_addr = mailAddress;
        body.phone = phoneNum;
        body.content = issueDescribe;
        body.device_ids = liveDeviceIds;
        body.app_type = appType;
        body.app_imei = mobileAppImei;
        // app_info and app_netinfo already exist because the Body constructor creates them.
        // Without that, these nested assignments would throw NullPointerException.
        body.app_info.brand = brand;
        body.app_info.model = model;
        body.app_info.os_version = osVersion;
        body.app_info.app_version = appVersion;
        body.app_netinfo.ip = localNetIp;
        body.app_netinfo.netmask = netMask;
        body.app_netinfo.gateway = gateway;
        body.app_netinfo.dns = nameServer;
        body.app_netinfo.type = netType;
        body.other_info = otherMsg;
    }

    private class Body {
        public int servicetype_id;
        public String name;
        public String mail_addr;
        public String phone;
        public String content;
        public List<String> device_ids;
        public int app_type;
        public String app_imei;
        public AppInfo app_info;
        public NetInfo app_netinfo;
        public String other_info;

        /**
         * Creates both nested objects up front so the request constructor can fill their fields
         * directly.
         */
        public Body() {
            app_info = new AppInfo();
            app_netinfo = new NetInfo();
        }
    }

    private class AppInfo {
        public String brand;
        public String model;
        public String os_version;
        public String app_version;
    }

    private class NetInfo {
        public String ip;
        public String netmask;
        public String gateway;
        public String dns;
        public String type;
    }
}
