package com.velravik.video.sdk.http.parser;

/**
 * Keeps the response body as text.
 */
public class StringParser {
    private String data;

    public void parse(String body) {
        data = body;
    }

    public String getData() {
        return data;
    }
}
