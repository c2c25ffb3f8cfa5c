/*
 * The outcome of one request: either an HttpException or a body. Success means only that no
 * exception was set.
 */
package com.velravik.video.sdk.http.response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.parser.StringParser;
import com.velravik.video.sdk.http.request.Request;

public class Response {
    private final Request request;
    private String body;
    private HttpException exception;

    public Response(Request request) {
        this.request = request;
    }

    public boolean isSuccess() {
        // A reply below 300 with an empty body still counts as success, because execute sets no
        // exception for it.
        return exception == null;
    }

    public HttpException getException() {
        return exception;
    }

    public void setException(HttpException exception) {
        this.exception = exception;
    }

    public void setBody(String body) {
        this.body = body;
        // The parser is looked up on the request at call time, so one set on the request after
        // this Response was built is still used.
        if (request.getDataParser() != null) {
            request.getDataParser().parse(body);
        }
    }

    public StringParser getDataParser() {
        return request.getDataParser();
    }

    /**
     * The body as JSON of clazz; null when there is no body or it does not parse.
     */
    public <T> T getObject(Class<T> clazz) {
        try {
            // A new Gson is created on each call. An empty body string also yields null, as does
            // the literal JSON null, so a null result cannot tell these cases apart from a parse
            // failure.
            return body == null ? null : new Gson().fromJson(body, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
