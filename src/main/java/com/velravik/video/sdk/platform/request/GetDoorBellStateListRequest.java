/*
 * Builds a DoorBellStateList request for a list of device ids. The base constructor stores
 * itemCount in page and lastId in page_size.
 */
package com.velravik.video.sdk.platform.request;

import java.util.List;

public class GetDoorBellStateListRequest extends BaseRequest {
    public Body body;

    public GetDoorBellStateListRequest(int requestId, List<String> deviceIdList, int itemCount, int lastId) {
        super(Cmd.DOOR_BELL_STATE_LIST, requestId, itemCount, lastId);
        body = new Body();
        body.device_ids = deviceIdList;
    }

    private class Body {
        public List<String> device_ids;
    }
}
