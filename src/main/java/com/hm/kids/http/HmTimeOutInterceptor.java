package com.hm.kids.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HmTimeOutInterceptor implements Interceptor {

	@NonNull
	@Override
	public Response intercept(a_2 chain) throws IOException {

		Request request = chain.b();
		// A digits-only "timeOut" header sets all three per-call timeouts below, in seconds, for
		// this request only. Any other value keeps the client defaults.
		String timeOut = request.header("timeOut");
		if(!TextUtils.isEmpty(timeOut) && TextUtils.isDigitsOnly(timeOut)) {

			int newTimeOutInt = Integer.parseInt(timeOut);
			return chain.e(newTimeOutInt, TimeUnit.SECONDS)
					.h(newTimeOutInt, TimeUnit.SECONDS)
					.a(newTimeOutInt, TimeUnit.SECONDS)
					.f(request);
		}else {
			return chain.f(request);

		}
	}
}
