/*
 * Builds a paged "UserDeviceList" request; the page index and size go to the base constructor, and
 * the GetType is reduced to its number in the body.
 */
package com.velravik.video.sdk.platform.request;

import com.velravik.video.sdk.platform.constant.GetType;

public class UserDeviceListRequest extends BaseRequest {

    public Body body = new Body();

    public UserDeviceListRequest(int uniqueNo, GetType getType, int pageIdx, int pageSize) {
        super("UserDeviceList", uniqueNo, pageIdx, pageSize);
        body.get_type = getType.getNum();
    }

    private class Body {
        public int get_type;
    }
}
