/*
 * Builds a "UserDeviceServicesApply" request whose body nests a service object beside the device
 * id.
 */
package com.velravik.video.sdk.platform.request;

public class UserDeviceServicesApplyRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceServicesApplyRequest(int uniqueNo, String devId, int packageType, int postponedDays) {
        super("UserDeviceServicesApply", uniqueNo);
        body.device_id = devId;
        // The service object is created along with Body, so it is never null here; packageType
        // becomes service_type and postponedDays becomes service_value.
        body.service.service_type = packageType;
        body.service.service_value = postponedDays;
    }

    private class Body {
        public String device_id;
        public Service service = new Service();
    }

    private class Service {
        public int service_type;
        public int service_value;
    }
}
