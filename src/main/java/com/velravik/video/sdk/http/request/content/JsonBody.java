package com.velravik.video.sdk.http.request.content;

import com.google.gson.Gson;

/**
 * JSON of a model's fields; Gson leaves out static, transient and synthetic (outer instance)
 * fields and null values.
 */
public class JsonBody {
    private final String content;

    public JsonBody(Object model) {
        content = new Gson().toJson(model);
    }

    public String getContent() {
        return content;
    }
}
