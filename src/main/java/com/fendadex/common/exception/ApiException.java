package com.fendadex.common.exception;

/**
 * The app's error handling: a global handler (an ExceptionHandler, set at start from KLConfigs)
 * turns any throwable into an ErrorResult and decides what the user sees. The error types
 * themselves (ApiException.ResponseException ...) come from ApiErrors.
 */
public abstract class ApiException implements ApiErrors {

    private static volatile com.fendadex.common.exception.ApiException globalHandler;

    public static void setGlobalHandler(com.fendadex.common.exception.ApiException handler) {
        globalHandler = handler;
    }

    private static com.fendadex.common.exception.ApiException handler() {
        com.fendadex.common.exception.ApiException h = globalHandler;
        if (h == null) {
            h = new ExceptionHandler();
            globalHandler = h;
        }
        return h;
    }

    /** Converts the throwable (the handler logs and tracks it) and returns the result; nothing is shown. */
    public static ErrorResult from(Throwable throwable) {
        return handler().convert(throwable);
    }

    /** Converts and runs the full handling, messages and dialogs included. */
    public static void handleException(Throwable throwable) {
        from(throwable).handle();
    }

    static void handleResult(ErrorResult result) {
        handler().handle(result);
    }

    /** An HTTP status that means the request failed (4xx or 5xx). */
    public static boolean isHttpErrorCode(int code) {
        return code >= 400 && code < 600;
    }

    /** True when the throwable is a server error carrying one of the codes. */
    public static boolean isErrorCode(Throwable throwable, int... codes) {
        if (throwable instanceof ApiErrors.ApiException) {
            int code = ((ApiErrors.ApiException) throwable).code;
            for (int c : codes) {
                if (c == code) {
                    return true;
                }
            }
        }
        return false;
    }

    protected abstract ErrorResult convert(Throwable throwable);

    protected abstract void handle(ErrorResult errorResult);
}
