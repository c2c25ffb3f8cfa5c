/*
 * Resolves a host name to an IP string in one of three ways: a plain HTTP lookup service that
 * returns semicolon-separated addresses, the platform resolver, or the SDK's own DNS server
 * queried with a batch of names. getHost cuts a URL down to its host before a lookup. The
 * single-name lookups log their result and return null when no address comes back, and the batch
 * lookup returns a map that may be empty. The single-name SDK lookup wraps the batch version by
 * sending a one-element list and picking its entry from the returned map.
 */
package com.velravik.video.sdk.utils;

import android.text.TextUtils;

import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.VelravikHttpClient;
import com.velravik.video.sdk.http.parser.StringParser;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.request.content.JsonBody;
import com.velravik.video.sdk.http.response.Response;
import com.velravik.video.sdk.platform.constant.VelravikDnsServer;
import com.velravik.video.sdk.platform.request.QueryARequest;
import com.velravik.video.sdk.platform.response.BaseResponse;
import com.velravik.video.sdk.platform.response.QueryAResponse;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnsAnalysisUtil {

    /**
     * Default lookup endpoint, with the host appended directly to it. The system property
     * velravik.httpdns.server replaces it when set.
     */
    private static final String DNS_114_SERVER = "http://114.114.114.114/d?dn=";

    public static String getHost(String urlString) {
        if (urlString.endsWith("/")) {
            int i = urlString.lastIndexOf('/');
            if (i != -1) {
                urlString = urlString.substring(0, i);
            }
        }
        if (urlString.startsWith("https://")) {
            urlString = urlString.substring(8);
        } else if (urlString.startsWith("http://")) {
            urlString = urlString.substring(7);
        }

        int i = urlString.indexOf('/');
        if (i != -1) {
            urlString = urlString.substring(0, i);
        }
        // Everything from the first remaining colon on is dropped, whether or not it is numeric.
        i = urlString.indexOf(':');
        if (i != -1) {
            try {
                String sport = urlString.substring(i + 1);
                if (TextUtils.isDigitsOnly(sport)) {
                    int port = Integer.parseInt(sport);
                }
            } catch (Exception e) {

            }
            urlString = urlString.substring(0, i);
        }
        return urlString;
    }

    /**
     * Expects a plain-text body of addresses separated by semicolons and returns the first; for
     * example, "a;b" gives "a". An unsuccessful response, an empty body or any exception gives
     * null.
     */
    public static String dnsAnalysisBy114(String url) {
        String ip = null;
        VelravikHttpClient httpClient = VelravikHttpClient
                .newApacheHttpClient(Velravik.getContext());
        // The argument is appended without encoding, so it should be a bare host such as getHost
        // returns.
        Request request = new Request(System.getProperty("velravik.httpdns.server", DNS_114_SERVER) + url);
        DanaLog.d("url:"+System.getProperty("velravik.httpdns.server", DNS_114_SERVER) + url);
        request.setDataParser(new StringParser());
        try {
            Response response = httpClient.execute(request);
            if (response.isSuccess()) {
                StringParser parser = response.getDataParser();
                String str = parser.getData();
                if (!TextUtils.isEmpty(str)) {
                    String[] ips = str.split(";");
                    if (ips != null && ips.length > 0) {
                        ip = ips[0];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DanaLog.d("dnsAnalysisBy114:" + url + "->" + ip);
        return ip;
    }

    /**
     * Uses the platform resolver, which can block on the network, and returns the address it gives
     * as text. An unknown host gives null.
     */
    public static String dnsAnalysisByNative(String url) {
        String ip = null;
        try {
            InetAddress address = InetAddress.getByName(url);
            ip = address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        DanaLog.d("dnsAnalysisByNative:" + url + "->" + ip);
        return ip;
    }

    /**
     * Returns the address the batch lookup mapped to exactly this name, or null when the name is
     * absent from the map.
     */
    public static String dnsAnalysisByVelravik(VelravikDnsServer server, String domainName){
        String ip = null;
        List<String> domainNames = new ArrayList<>();
        domainNames.add(domainName);
        Map<String, String> map = dnsAnalysisByVelravik(server, domainNames);
        if(map != null && !map.isEmpty()){
            ip = map.get(domainName);
        }
        DanaLog.d("dnsAnalysisByVelravik:" + domainName + "->" + ip);
        return ip;
    }

    /**
     * Sends all names in one JSON QueryARequest, allowing up to 3 retries. For each answer that
     * has addresses, only the first is kept. Answers with no address are left out, so callers must
     * expect missing keys. A name repeated in the reply overwrites its earlier entry.
     */
    public static Map<String, String> dnsAnalysisByVelravik(VelravikDnsServer server, List<String> domainNames) {
        Map<String, String> map = new HashMap<>();
        Request request = new Request(server.getServer());
        request.setHttpBody(new JsonBody(new QueryARequest(0, domainNames)));
        request.setRetryMaxTimes(3);
        VelravikHttpClient httpClient = VelravikHttpClient.newApacheHttpClient(Velravik.getContext());
        Response response = httpClient.execute(request);
        if (response != null && response.isSuccess()) {
            BaseResponse res = response.getObject(BaseResponse.class);
            if (res != null) {
                List<QueryAResponse> ares = res.getBodyAsList(QueryAResponse.class);
                if (ares != null) {
                    for (QueryAResponse dns : ares) {
                        if (dns.ip_addr != null && !dns.ip_addr.isEmpty()) {
                            map.put(dns.domain_name, dns.ip_addr.get(0));
                        }
                    }
                }
            }
        }
        DanaLog.d("dnsAnalysisByVelravik:" + domainNames + "->" + map);
        return map;
    }
}
