package com.fendadex.common.error;

import com.fendadex.common.exception.ApiErrors;

/**
 * Static entry points to the global error handling, for code outside an observer.
 */
public final class ErrorHandler implements ApiErrors {
    // Inside this class ApiException is the error type of ApiErrors, hence the full name below.

    private ErrorHandler() {
    }

    /** Full handling: the global handler converts the error and shows what it decides. */
    public static void handle(Throwable throwable) {
        com.fendadex.common.exception.ApiException.handleException(throwable);
    }

    /** Reports the error (log and tracking) without showing anything to the user. */
    public static void onErrorNoShow(Throwable throwable) {
        com.fendadex.common.exception.ApiException.from(throwable);
    }
}
