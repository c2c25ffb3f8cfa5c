/*
 * Common base of the three HTTP failure kinds. getType lets a caller branch on net, client or
 * server without instanceof checks.
 */
package com.velravik.video.sdk.http.exception;

public abstract class HttpException extends Exception {

    public enum ExceptionType {
        net, client, server
    }

    private final ExceptionType type;

    protected HttpException(ExceptionType type, String reason, Throwable cause) {
        super(reason, cause);
        this.type = type;
    }

    public ExceptionType getType() {
        return type;
    }
}
