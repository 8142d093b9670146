package com.fendadex.common.error;

import com.fendadex.common.exception.ApiErrors;

/**
 * Gives callers the server error types (ExceptionHandle.ResponseException ...) of ApiErrors.
 */
public final class ExceptionHandle implements ApiErrors {

    private ExceptionHandle() {
    }
}
