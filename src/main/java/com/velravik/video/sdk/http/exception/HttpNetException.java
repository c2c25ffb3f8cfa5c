/*
 * A network-level failure whose message comes from the chosen NetException, with the base type
 * always net. execute raises NetworkDisabled before sending, and UnReachable or NetworkError once
 * its attempts run out.
 */
package com.velravik.video.sdk.http.exception;

public class HttpNetException extends HttpException {

    public enum NetException {
        NetworkDisabled("no network connected"),
        NetworkError("network error"),
        UnReachable("host unreachable");

        public final String reason;

        NetException(String reason) {
            this.reason = reason;
        }
    }

    private final NetException exceptionType;

    public HttpNetException(NetException exceptionType, Throwable cause) {
        super(ExceptionType.net, exceptionType.reason, cause);
        this.exceptionType = exceptionType;
    }

    public NetException getExceptionType() {
        return exceptionType;
    }
}
