/*
 * Base for exceptions that carry a numeric error code; each concrete subclass must supply
 * getErrorCode.
 */
package com.fendadex.obberen.pad.exception;

public abstract class ErrorCodeException extends Exception {

    public ErrorCodeException(Throwable cause) {
        super(cause);
    }

    public ErrorCodeException(String message) {
        super(message);
    }

    public abstract int getErrorCode();
}
