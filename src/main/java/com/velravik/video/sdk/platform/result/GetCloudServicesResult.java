/*
 * Wraps the list of CloudService entries returned for one request, recorded under the
 * getCloudServices command. The list is kept by reference and handed back unchanged by
 * getCloudServices.
 */
package com.velravik.video.sdk.platform.result;

import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.CloudService;

import java.util.List;

public class GetCloudServicesResult extends PlatformResult {
    private final List<CloudService> cloudServices;

    public GetCloudServicesResult(int requestId, List<CloudService> cloudServices) {
        super(requestId, PlatformCmd.getCloudServices);
        this.cloudServices = cloudServices;
    }

    public List<CloudService> getCloudServices() {
        return cloudServices;
    }
}
