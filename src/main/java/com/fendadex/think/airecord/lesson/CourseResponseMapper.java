/*
 * Singleton RxJava Function that casts each response to HttpResponse, lets CourseModel attach a QR
 * code to it, and returns that same object.
 */
package com.fendadex.think.airecord.lesson;

import io.reactivex.functions.Function;

import com.fendadex.common.http.HttpResponse;

public final class CourseResponseMapper implements Function {
    public static final CourseResponseMapper INSTANCE = new CourseResponseMapper();

    private CourseResponseMapper() {
    }

    @Override
    public final Object apply(Object response) throws Exception {
        HttpResponse httpResponse = (HttpResponse) response;
        CourseModel.attachQrCode(httpResponse);
        return httpResponse;
    }
}
