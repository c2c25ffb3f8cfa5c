/*
 * A client-side failure of a request, typed as client in the base class. The chosen enum constant
 * supplies the exception message, and getExceptionType tells callers which case occurred.
 */
package com.velravik.video.sdk.http.exception;

public class HttpClientException extends HttpException {

    public enum ClientException {
        UrlIsNull("url is empty"),
        OtherException("client error");

        public final String reason;

        ClientException(String reason) {
            this.reason = reason;
        }
    }

    private final ClientException exceptionType;

    public HttpClientException(ClientException exceptionType, Throwable cause) {
        super(ExceptionType.client, exceptionType.reason, cause);
        this.exceptionType = exceptionType;
    }

    public ClientException getExceptionType() {
        return exceptionType;
    }
}
