/*
 * Runs one HTTP request per call and records the outcome on a Response instead of throwing.
 * execute first checks the URL, then the device's active network when a context was given, then
 * calls send up to retryMaxTimes + 1 times. send posts the JSON body if there is one, turns an
 * error status into an exception on the response, or reads a successful body as UTF-8 text.
 * executeAsync wraps execute in a task on AsyncTask and passes the finished Response to the
 * handler.
 */
package com.velravik.video.sdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.http.exception.HttpClientException;
import com.velravik.video.sdk.http.exception.HttpNetException;
import com.velravik.video.sdk.http.exception.HttpServerException;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.response.Response;
import com.velravik.video.sdk.http.response.handler.HttpModelHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * HTTP over HttpURLConnection. execute blocks; executeAsync runs on the worker pool and reports
 * through the handler on the main thread.
 */
public class VelravikHttpClient {
    /**
     * Time in milliseconds, used for both the connect and the read timeout, so each phase of each
     * attempt can wait up to 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private final Context context;

    private VelravikHttpClient(Context context) {
        this.context = context;
    }

    /**
     * Returns a new client on each call. A null context is allowed and makes execute skip the
     * connectivity check.
     */
    public static VelravikHttpClient newApacheHttpClient(Context context) {
        return new VelravikHttpClient(context);
    }

    public <T> void executeAsync(final Request request, final HttpModelHandler<T> handler) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // execute reports failures on the Response rather than throwing, so the handler
                // receives one Response whether the call worked or not.
                handler.handleResponse(execute(request));
            }
        });
    }

    public Response execute(Request request) {
        Response response = new Response(request);
        URL url;
        try {
            // A null or empty URL fails at once with UrlIsNull, before any network check.
            if (TextUtils.isEmpty(request.getUrl())) {
                response.setException(new HttpClientException(HttpClientException.ClientException.UrlIsNull, null));
                return response;
            }
            url = new URL(request.getUrl());
        } catch (MalformedURLException e) {
            // For example, a URL with no protocol such as "example.org/x" makes new URL throw here
            // and is reported as OtherException.
            response.setException(new HttpClientException(HttpClientException.ClientException.OtherException, e));
            return response;
        }
        // Without a context the connectivity check is skipped and the request goes straight to
        // send.
        if (context != null) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // No active network, or one that is not connected, fails immediately with
            // NetworkDisabled and no attempts.
            if (info == null || !info.isConnected()) {
                response.setException(new HttpNetException(HttpNetException.NetException.NetworkDisabled, null));
                return response;
            }
        }
        IOException error = null;
        // retryMaxTimes counts extra tries: 0 gives one attempt and 2 gives three. Each failed
        // attempt overwrites error, so the final report reflects only the last attempt.
        for (int i = 0; i <= request.getRetryMaxTimes(); i++) {
            try {
                send(url, request, response);
                // An HTTP error status also returns here, because send records it on the response
                // without throwing. As a result, 3xx, 4xx and 5xx replies are not retried.
                return response;
            } catch (ProtocolException e) {
                response.setException(new HttpServerException(HttpServerException.ServerException.RedirectTooMany, e));
                return response;
            } catch (IOException e) {
                error = e;
            }
        }
        // Reached only after every attempt threw an IOException. An unknown host or a refused
        // connection becomes UnReachable; anything else, such as a read timeout, becomes
        // NetworkError.
        response.setException(new HttpNetException(error instanceof UnknownHostException || error instanceof ConnectException
                ? HttpNetException.NetException.UnReachable : HttpNetException.NetException.NetworkError, error));
        return response;
    }

    private void send(URL url, Request request, Response response) throws IOException {
        // A new connection is opened for each attempt, and the finally block disconnects it even
        // when writing or reading throws.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            // A body turns the request into a POST with a JSON content type; without one,
            // HttpURLConnection sends its default GET.
            if (request.getHttpBody() != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                // The body is encoded as UTF-8 bytes to match the charset declared in the
                // Content-Type header.
                out.write(request.getHttpBody().getContent().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            // Statuses map as follows: 500 and above gives ServerInner, 300 to 499 gives
            // ServerReject, and below 300 is success. For example, 404 gives ServerReject. On an
            // error status the body is never read.
            if (code >= 500) {
                response.setException(new HttpServerException(HttpServerException.ServerException.ServerInner, null));
            } else if (code >= 300) {
                response.setException(new HttpServerException(HttpServerException.ServerException.ServerReject, null));
            } else {
                // The loop copies the stream in 4096-byte chunks until read returns -1. The whole
                // buffer is then decoded at once, so a multi-byte UTF-8 character split across two
                // chunks still decodes correctly.
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
                // setBody also passes the body to the request's parser, if one is set, so parsed
                // data is ready before execute returns.
                response.setBody(new String(body.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            conn.disconnect();
        }
    }
}
