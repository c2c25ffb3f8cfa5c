/*
 * Plain data holder: one domain_name string and a list of ip_addr strings, read and written
 * directly through public fields with no accessors.
 */
package com.velravik.video.sdk.platform.response;

import java.util.List;

public class QueryAResponse {
    public String domain_name;
    public List<String> ip_addr;
}
