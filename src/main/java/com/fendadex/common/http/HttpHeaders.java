package com.fendadex.common.http;

import e.c0;
import e.s;

public class HttpHeaders {

    public static long contentLength(c0 response) {
        return contentLength(response.T());
    }

    /**
     * -1 for null or non-numeric input, so callers must treat -1 as no usable length.
     */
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

    public static long contentLength(s headers) {
        return stringToLong(headers.c("Content-Length"));
    }
}
