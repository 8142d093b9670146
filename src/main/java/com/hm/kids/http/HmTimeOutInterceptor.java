/*
 * Lets a single request override the connect, read and write timeouts through a "timeOut" header
 * given in seconds; without the header the client's defaults apply.
 */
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
	public Response intercept(Interceptor.Chain chain) throws IOException {

		Request request = chain.request();
		String timeOut = request.header("timeOut");
		if(!TextUtils.isEmpty(timeOut) && TextUtils.isDigitsOnly(timeOut)) {

			// Example: timeOut 15 sets all three timeouts to 15 seconds for this request only. A
			// value like 1.5 or -3 fails isDigitsOnly and is ignored.
			int newTimeOutInt = Integer.parseInt(timeOut);
			return chain.withConnectTimeout(newTimeOutInt, TimeUnit.SECONDS)
					.withReadTimeout(newTimeOutInt, TimeUnit.SECONDS)
					.withWriteTimeout(newTimeOutInt, TimeUnit.SECONDS)
					.proceed(request);
		}else {
			return chain.proceed(request);

		}
	}
}
