package com.fendadex.think.airecord.lesson;

import io.reactivex.functions.Function;

import com.fendadex.common.http.HttpResponse;

/**
 * Stateless singleton; INSTANCE is the only instance.
 */
public final class HttpResponseMapper implements Function {
	public static final HttpResponseMapper INSTANCE = new HttpResponseMapper();

	private HttpResponseMapper() {
	}

	/**
	 * Hands the response to CourseModel.attachQrCode and returns the same object, so the value
	 * passes through the stream unchanged.
	 */
	@Override
	public final Object apply(Object obj) throws Exception {
		HttpResponse httpResponse = (HttpResponse) obj;
		CourseModel.attachQrCode(httpResponse);
		return httpResponse;
	}
}
