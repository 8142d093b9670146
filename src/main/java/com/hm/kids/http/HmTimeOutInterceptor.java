package com.hm.kids.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import e.a0;
import e.c0;
import e.u;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HmTimeOutInterceptor implements u {

	@NonNull
	@Override
	public c0 intercept(a_2 chain) throws IOException {

		a0 request = chain.b();
		// A digits-only "timeOut" header sets all three per-call timeouts below, in seconds, for
		// this request only. Any other value keeps the client defaults.
		String timeOut = request.c("timeOut");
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
