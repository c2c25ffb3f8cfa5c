/*
 * Turns a finished HTTP response into a model of the subclass's type argument, or into an error,
 * and hands the outcome to exactly one of two abstract callbacks on the Android main thread.
 * handleResponse may run on any thread; it builds the model there and posts only the callback.
 */
package com.velravik.video.sdk.http.response.handler;

import android.os.Handler;
import android.os.Looper;

import com.velravik.video.sdk.http.exception.HttpClientException;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.response.Response;

import java.lang.reflect.ParameterizedType;

/**
 * Reads the body as the subclass's type argument T and reports on the main thread.
 */
public abstract class HttpModelHandler<T> {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    protected abstract void onSuccess(T data, Response response);

    protected abstract void onFailure(HttpException exception, Response response);

    @SuppressWarnings("unchecked")
    public void handleResponse(final Response response) {
        // Requires the runtime class to extend HttpModelHandler directly with a concrete class, as
        // new HttpModelHandler<BaseResponse>() { } does; otherwise this line throws.
        Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        HttpException exception = response.getException();
        T data = null;
        if (exception == null) {
            data = response.getObject(clazz);
            // A body that yields no model becomes a failure with a null cause.
            if (data == null) {
                exception = new HttpClientException(HttpClientException.ClientException.OtherException, null);
            }
        }
        final T model = data;
        final HttpException error = exception;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    onSuccess(model, response);
                } else {
                    onFailure(error, response);
                }
            }
        });
    }
}
