/*
 * Reads the Content-Length header of an OkHttp response or header set as a long, giving -1 when
 * the header is missing or is not a number.
 */
package com.fendadex.common.http;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpHeaders {

    public static long contentLength(Response response) {
        return contentLength(response.headers());
    }

    private static long stringToLong(String s) {
        if (s == null) {
            return -1;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static long contentLength(Headers headers) {
        return stringToLong(headers.get("Content-Length"));
    }
}
