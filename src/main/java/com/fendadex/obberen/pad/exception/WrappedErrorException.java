/*
 * Wraps another throwable so it can be reported with an error code chosen by the debug flag.
 */
package com.fendadex.obberen.pad.exception;

import com.fendadex.obberen.pad.config.KLConfigs;

public class WrappedErrorException extends ErrorCodeException {

    /**
     * Exception(Throwable) sets the message to cause.toString() when cause is non-null.
     */
    public WrappedErrorException(Throwable cause) {
        super(cause);
    }

    private static final long serialVersionUID = 5904037770724647735L;

    @Override
    public int getErrorCode() {
        if (KLConfigs.isDebug()) {
            return 168977;
        } else {
            return 168976;
        }
    }
}
