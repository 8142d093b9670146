/*
 * Builds the HTTP stack for the app's API calls: one lazily created OkHttpClient shared by every
 * Retrofit instance, and a small cache of Retrofit instances keyed by base URL. getRetrofit calls
 * getOkHttpClient, so the client is built on the first Retrofit request. Application interceptors
 * run in the order they are added. The auth header and token refresh therefore wrap the logging,
 * DNS/retry and per-request timeout steps, and a refresh replays that whole sequence below it.
 */
package com.hm.kids.http;

import android.text.TextUtils;
import android.util.LruCache;

import com.hm.kids.BuildConfig;
import com.hm.kids.utils.HmLog;
import com.fendadex.common.http.ssl.SslUtils;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.net.adapter.RxCallAdapterFactory;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory.HttpClientConfig;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;

/**
 * 网络请求相关创建类
 */
public class HmApiCreator {

	private static final String TAG = "->>HmApiCreator";
	/**
	 * At most 8 base URLs are kept; the least recently used one is evicted and rebuilt on its next
	 * request.
	 */
	private static LruCache<String, Retrofit> retrofitMap = new LruCache<>(8);
	/**
	 * Read once at class load, so it alone decides the logging level of the single client.
	 */
	private static boolean debug = BuildConfig.HM_LOG_ENABLE;
	/**
	 * Volatile so a thread that sees a non-null value in the unsynchronized first check also sees
	 * the fully built client.
	 */
	private static volatile OkHttpClient sOkHttpClient;

	/**
	 * 创建OkHttpClient实例
	 *
	 * @return OkHttpClient
	 */
	public static OkHttpClient getOkHttpClient() {
		if (sOkHttpClient == null) {
			// 双重检查锁定，只有在第一次实例化的时候才启用同步机制，提高了性能
			synchronized (HmApiCreator.class) {
				if (sOkHttpClient == null) {
					// The login service may be absent; then no account interceptor is added and
					// requests go out with only the other interceptors.
					RouterService.ILogin accountService = RouterServices.getLoginService();
					Interceptor accountInterceptor = null;
					if (accountService != null) {
						accountInterceptor = accountService.getAccountInfo();
					}
					okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor(new HmLoggingInterceptor());

					HmDnsAndRetryInterceptor httpDnsAndRetryInterceptor = new HmDnsAndRetryInterceptor();

					HmTimeOutInterceptor hmTimeOutInterceptor = new HmTimeOutInterceptor();

					// BODY logs headers and full bodies through HmLoggingInterceptor; NONE makes
					// the logging interceptor a pass-through.
					if (debug) {
						// 日志拦截只在Debug版本开启
						logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
					} else {
						logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.NONE);
					}
					OkHttpClient.Builder builder = new OkHttpClient.Builder();
					// Added before all other interceptors, so it sees each request first and each
					// final response last.
					if (accountInterceptor != null) {
						builder.addInterceptor(accountInterceptor);
					}
					//设置SSL证书
					SslUtils.SslParams sslParams = HttpClientConfig.Defaults.sslParams;
					builder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager);
					sOkHttpClient = builder
							//设置请求的Header拦截器，把 header参数 添加到请求头中
							.addInterceptor(new HmRequestHeaderInterceptor())
							//设置Log拦截器
							.addInterceptor(logging)
							//失败重试拦截器
							.addInterceptor(httpDnsAndRetryInterceptor)
							//设置超时时间
							.addInterceptor(hmTimeOutInterceptor)
							//后端替身: with ServiceHosts' stand-in set, every request goes to it
							.addInterceptor(HttpClientFactory::toStandIn)
							.connectTimeout(HttpClientConfig.Defaults.connectTimeout)
							.hostnameVerifier(SslUtils.getHostnameVerifier())
							.build();

				}
			}
		}
		return sOkHttpClient;
	}



	/**
	 * 获取Retrofit客户端
	 *
	 * @param baseUrl 基础URL地址
	 * @param factory factory 将响应体转换为java实体
	 * @return Retrofit
	 */
	public static Retrofit getRetrofit(String baseUrl, Converter.Factory factory) {
		// The converter factory matters only when a new instance is built. A later call with the
		// same baseUrl gets the cached instance, with the factory from the first call.
		Retrofit retrofit = retrofitMap.get(baseUrl);
		if (retrofit == null) {
			OkHttpClient okHttpClient = getOkHttpClient();
			//创建适配器
			retrofit = new Retrofit.Builder()
					//设置添加Rx适配器
					.addCallAdapterFactory(RxCallAdapterFactory.create())
					.baseUrl(baseUrl)
					.client(okHttpClient)
					//设置数据解析器
					.addConverterFactory(factory)
					.build();
			retrofitMap.put(baseUrl,retrofit);
		}
		return retrofit;
	}


	/**
	 * 请求访问quest和response拦截器
	 */
	public static class HmRequestHeaderInterceptor implements Interceptor {

		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {
			Request original = chain.request();
			// Requests whose URL contains this one static JSON address pass through unchanged,
			// with no Referer or Authorization header.
			if (!original.url().toString().contains("https://static.example/s/platform/interactive/common/interactiveTemplate/wdProj/wdCode/version[1.5.0].json")) {


				RouterService.ILogin accountService = RouterServices.getLoginService();
				// Without a login service the token is the empty string, so the request goes out
				// with only the Referer header.
				String authToken = accountService != null ? HmTokenManager.get().getToken() : "";
				Request.Builder requestBuilder = original.newBuilder()
				                // 不添加会有部分图片能显示，部分无法显示的情况，
				                .header("Referer", "api.example");

				HmLog.i(TAG, "intercept authToken empty: " + TextUtils.isEmpty(authToken));

				Response response;
				if (TextUtils.isEmpty(authToken)) {
					response = chain.proceed(requestBuilder.build());
				} else {
					//默认头部会被覆盖，正常请求
					response = chain.proceed(requestBuilder.header("Authorization", authToken).build());

					// needRefreshAuth reads a copy of the buffered body, so when no refresh is
					// needed the caller still gets the response with its body unread. When a
					// refresh is needed, the first response is closed because an open response
					// holds its connection. The request is then sent once more with the refreshed
					// token, and that result is returned as it is.
					if (HmTokenManager.get().needRefreshAuth(response)) {
						//应该重试
						String token = HmTokenManager.get().getTokenUntilRefresh();
						//先关闭原来的请求
						response.close();
						//发新请求
						response = chain.proceed(requestBuilder.header("Authorization", token).build());
					}
				}
				return response;
			} else {
				return chain.proceed(original);
			}
		}
	}

	/**
	 * 重写Http返回log打印方式
	 */
	private static class HmLoggingInterceptor implements okhttp3.logging.HttpLoggingInterceptor.Logger {

		@Override
		public void log(String message) {
			// Empty log lines are dropped.
			if (TextUtils.isEmpty(message)) {
				return;
			}
			HmLog.d(message);
		}
	}
}
