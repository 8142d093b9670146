package com.fendadex.common.exception;

/**
 * Reports an error through the global handler (log and tracking) without showing it.
 */
public final class ExceptionReporter {

    private ExceptionReporter() {
    }

    public static void report(Throwable throwable) {
        ApiException.from(throwable);
    }
}
