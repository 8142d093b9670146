/*
 * Maps a throwable to an ErrorResult by testing its type in a fixed order and logs every result as
 * a warning. handle then shows a non-empty message as a toast. Callers reach convert and handle
 * through the static methods of the base class.
 */
package com.fendadex.common.exception;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

/**
 * The base global handler: maps a throwable to a code and a message, and shows the message.
 * The app's handler (ApiExceptionHandler) refines both.
 */
public class ExceptionHandler extends com.fendadex.common.exception.ApiException {
    /**
     * Codes for failures that carry no server code; a server error keeps its own code instead.
     */
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int SSL_ERROR = 1005;
    public static final int TIMEOUT_ERROR = 1006;

    @Override
    protected ErrorResult convert(Throwable throwable) {
        ErrorResult result;
        // Resolves to ApiErrors.ApiException, so ResponseException and ServerCodeException also
        // land here and keep their own code and message.
        if (throwable instanceof ApiException) {
            result = new ErrorResult(throwable, ((ApiException) throwable).code, throwable.getMessage());
        } else if (throwable instanceof retrofit2.HttpException) {
            // The HTTP status appears only in the text: a 404 gives code HTTP_ERROR and the
            // message 网络错误(404).
            result = new ErrorResult(throwable, HTTP_ERROR, "网络错误(" + ((retrofit2.HttpException) throwable).code() + ")");
        } else if (throwable instanceof JsonParseException || throwable instanceof JSONException
                || throwable instanceof ParseException) {
            result = new ErrorResult(throwable, PARSE_ERROR, "解析错误");
        } else if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            result = new ErrorResult(throwable, NETWORK_ERROR, "网络连接失败,请稍后重试");
        } else if (throwable instanceof SSLException) {
            result = new ErrorResult(throwable, SSL_ERROR, "证书验证失败");
        } else if (throwable instanceof SocketTimeoutException) {
            result = new ErrorResult(throwable, TIMEOUT_ERROR, "连接超时");
        } else {
            // A null throwable lands here with a null message, so handle shows nothing for it.
            result = new ErrorResult(throwable, UNKNOWN, throwable == null ? null : throwable.getMessage());
        }
        Log.w("ExceptionHandler", "code " + result.code + ": " + result.message, throwable);
        return result;
    }

    @Override
    protected void handle(ErrorResult errorResult) {
        // An empty or null message shows no toast, and showToast checks this again.
        if (errorResult != null && !TextUtils.isEmpty(errorResult.message)) {
            errorResult.showToast();
        }
    }
}
