/*
 * Request settings built with chained setters that each return this; only the URL is fixed at
 * construction. Nothing is validated here, because execute checks the URL itself.
 */
package com.velravik.video.sdk.http.request;

import com.velravik.video.sdk.http.parser.StringParser;
import com.velravik.video.sdk.http.request.content.JsonBody;

/**
 * A GET, or a POST when it has a body. A failed connection is tried again up to retryMaxTimes.
 */
public class Request {
    private final String url;
    /**
     * Optional. When it is null, Response.setBody only stores the body text; when it is set, the
     * parser receives the body once the server replies with a status below 300.
     */
    private StringParser dataParser;
    private JsonBody httpBody;
    /**
     * Defaults to 0, which means a single attempt, since execute makes retryMaxTimes + 1 attempts
     * in total.
     */
    private int retryMaxTimes;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public StringParser getDataParser() {
        return dataParser;
    }

    public Request setDataParser(StringParser dataParser) {
        this.dataParser = dataParser;
        return this;
    }

    public JsonBody getHttpBody() {
        return httpBody;
    }

    public Request setHttpBody(JsonBody httpBody) {
        this.httpBody = httpBody;
        return this;
    }

    public int getRetryMaxTimes() {
        return retryMaxTimes;
    }

    public Request setRetryMaxTimes(int retryMaxTimes) {
        this.retryMaxTimes = retryMaxTimes;
        return this;
    }
}
