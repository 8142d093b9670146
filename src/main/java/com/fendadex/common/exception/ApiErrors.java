package com.fendadex.common.exception;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * The error types of the server calls, shared by ApiException, ExceptionHandler and the other
 * handlers, so that e.g. ExceptionHandler.ApiException and ApiErrors.ApiException are one type.
 */
public interface ApiErrors {

    /**
     * A server call that answered with a failing code. code is the server's code (or an HTTP
     * status), errorBody the raw answer.
     */
    class ApiException extends RuntimeException {
        public final int code;
        public final String errorBody;

        public ApiException(String detailMessage, int code, String errorBody) {
            super(detailMessage);
            this.code = code;
            this.errorBody = errorBody;
        }

        public int getCode() {
            return code;
        }

        public String getErrorMessage() {
            return getMessage();
        }
    }

    /**
     * An answer that could not be used: empty, unparsable, or a code that is handled apart.
     */
    class ResponseException extends ApiException {
        public ResponseException(String detailMessage, int code, String errorBody) {
            super(detailMessage, code, errorBody);
        }
    }

    /**
     * An answer whose code says the call failed; the body is kept as it came.
     */
    class ServerCodeException extends ApiException {
        public ServerCodeException(String errorBody) {
            super("server code error: " + errorBody, 0, errorBody);
        }
    }

    /**
     * What a handler made of a throwable: a code and the message to show.
     */
    class ErrorResult {
        public final Throwable throwable;
        public int code;
        public String message;

        public ErrorResult(Throwable throwable, int code, String message) {
            this.throwable = throwable;
            this.code = code;
            this.message = message;
        }

        /** Runs the global handler's handling (messages, dialogs) for this result. */
        public ErrorResult handle() {
            com.fendadex.common.exception.ApiException.handleResult(this);
            return this;
        }

        /** Shows the message as a short toast on the main thread. */
        public ErrorResult showToast() {
            if (message != null && message.length() > 0) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show());
            }
            return this;
        }

        @Override
        public String toString() {
            return "ErrorResult{code=" + code + ", message='" + message + "'}";
        }
    }
}
