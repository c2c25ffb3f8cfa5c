/*
 * A failure on the server side, with the base type set to server. In execute, a 5xx status gives
 * ServerInner, any other status of 300 or above gives ServerReject, and a ProtocolException while
 * sending gives RedirectTooMany.
 */
package com.velravik.video.sdk.http.exception;

public class HttpServerException extends HttpException {

    public enum ServerException {
        ServerInner("server error (5xx)"),
        ServerReject("server refused the request"),
        RedirectTooMany("too many redirects");

        public final String reason;

        ServerException(String reason) {
            this.reason = reason;
        }
    }

    private final ServerException exceptionType;

    public HttpServerException(ServerException exceptionType, Throwable cause) {
        super(ExceptionType.server, exceptionType.reason, cause);
        this.exceptionType = exceptionType;
    }

    public ServerException getExceptionType() {
        return exceptionType;
    }
}
