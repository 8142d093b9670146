/*
 * Retries API requests through a chain of strategies: resolving the host through HTTP DNS, calling
 * the original URL, and calling a fixed backup domain. intercept applies this only to requests
 * aimed at one of HmCodeApi's three base URLs that carry a digits-only retryCount header.
 * handleRetry then builds a fresh linked chain of handlers for that request, ending in
 * LastHandler. The two static lists fix the order in which strategies are tried, and a handler
 * whose result code is 0 moves its class to the front, so later requests start with that strategy.
 */
package com.hm.kids.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.hm.kids.manager.HmHttpDnsManager;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.cdn.host.ResponseHandler;
import com.fendadex.obberen.pad.cdn.host.ResponseState;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HmDnsAndRetryInterceptor implements Interceptor {
	

	/**
	 * Order used when HTTP DNS is enabled. It is shared by all requests and reordered by
	 * handlerToTop, but its size stays 3, which handleRetry's i % 3 relies on.
	 */
	private static final List<Class<? extends ResponseHandler>> enableHandlerList
			= new ArrayList<Class<? extends ResponseHandler>>() {
		{
			add(HttpDnsHandler.class);
			add(OriginHandler.class);
			add(BackupDomainHandler.class);
		}
	};

	/**
	 * Order used when HTTP DNS is disabled. It never contains HttpDnsHandler, so its size stays 2
	 * for i % 2.
	 */
	private static final List<Class<? extends ResponseHandler>> unableHandlerList
			= new ArrayList<Class<? extends ResponseHandler>>() {
		{
			add(OriginHandler.class);
			add(BackupDomainHandler.class);
		}
	};

	@NonNull
	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {

		//如果是指向自定义域名的请求，暂时不需要重试
		Request request = chain.request();
		String url = request.url().toString();
		String retryCount = request.header("retryCount");

		if ((url.startsWith(HmCodeApi.BASE_URL_DEV)
				|| url.startsWith(HmCodeApi.BASE_URL_TEST)
				|| url.startsWith(HmCodeApi.BASE_URL_PRO))
				&& !TextUtils.isEmpty(retryCount) && TextUtils.isDigitsOnly(retryCount)) {

			//能够进入这里说明是服务器请求
			return handleRetry(chain, request, Integer.parseInt(retryCount), HmHttpDnsManager.isHttpDnsEnable());
		} else {
			return chain.proceed(request);
		}
	}

	private Response handleRetry(Interceptor.Chain chain, Request request, int retryCount, boolean enableHttpDns) throws IOException {
		// The first try plus retryCount retries. With the lists in their initial order and DNS
		// enabled, retryCount 2 gives HttpDnsHandler, OriginHandler, BackupDomainHandler, then
		// LastHandler. With DNS disabled, retryCount 3 gives OriginHandler, BackupDomainHandler,
		// OriginHandler, BackupDomainHandler, then LastHandler.
		int count = 1 + retryCount;

		List<ResponseHandler> handlers = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			ResponseHandler iHandler;
			try {
				// Takes the same class lock as handlerToTop, so a list is never read while another
				// request is moving an entry in it.
				synchronized (HmDnsAndRetryInterceptor.class) {
					if (enableHttpDns) {
						// newInstance needs an accessible no-argument constructor; these public
						// static nested classes have the default one.
						iHandler = enableHandlerList.get(i % 3).newInstance();
					} else {
						iHandler = unableHandlerList.get(i % 2).newInstance();
					}
				}

				if (i > 0) {
					ResponseHandler preHandler = handlers.get(i - 1);
					preHandler.setNext(iHandler);
				}

				handlers.add(iHandler);

				if (i == count - 1) {
					ResponseHandler lastHandler = handlers.get(i);
					// LastHandler closes the chain, so the final strategy always has a next
					// handler to pass its failure to.
					lastHandler.setNext(new LastHandler());
				}
			} catch (IllegalAccessException | InstantiationException e) {
				e.printStackTrace();
				break;
			}
		}

		// Every handler receives the original request. lastRequest and lastState carry the
		// previous attempt and are null for the first handler.
		return handlers.get(0).handle(chain, request, null, null);
	}





	private static synchronized void handlerToTop(Class<? extends ResponseHandler> handlerClass) {
		//第一位不是我，我就去第一位
		if (enableHandlerList.get(0) != handlerClass) {
			enableHandlerList.remove(handlerClass);
			enableHandlerList.add(0, handlerClass);
		}
		if (unableHandlerList.get(0) != handlerClass
				&& handlerClass != HttpDnsHandler.class) {
			unableHandlerList.remove(handlerClass);
			unableHandlerList.add(0, handlerClass);
		}
	}

	private static void delayNextTime(Class<? extends ResponseHandler> handlerClass) {
		try {
			// A failed HTTP DNS attempt moves on at once. Any other failed strategy waits 5
			// seconds on the calling thread before the next handler runs.
			if (handlerClass != HttpDnsHandler.class) {
				Thread.sleep(5 * 1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构造一个域名请求
	 */
	protected static Request newRequestWithUrl(Request origin, String url) {
		HttpUrl originUrl = origin.url();
		String query = originUrl.query();
		String encodedPath = originUrl.encodedPath();

		Request newRequest;
		if (!StringUtils.isEmpty(query)) {
			newRequest = origin.newBuilder()
					.url(url + encodedPath + "?" + query)
					.build();
		} else {
			newRequest = origin.newBuilder()
					.url(url + encodedPath)
					.build();
		}
		return newRequest;
	}


	/**
	 * 构造一个新的请求，替换其中的Host
	 */
	protected static Request newRequestWithHost(Request origin, String host) {
		//取出原始请求的host
		HttpUrl originUrl = origin.url();
		String schema = originUrl.scheme();
		String query = originUrl.query();
		String originHost = originUrl.host();
		String encodedPath = originUrl.encodedPath();

		Request newRequest;
		if (!StringUtils.isEmpty(query)) {
			newRequest = origin.newBuilder()
					.url(schema + "://" + host + encodedPath + "?" + query)
					.header("Host", originHost)
					.build();
		} else {
			newRequest = origin.newBuilder()
					.url(schema + "://" + host + encodedPath)
					.header("Host", originHost)
					.build();
		}
		return newRequest;
	}



	public static class HttpDnsHandler extends ResponseHandler {

		@Override
		public Response handle(Interceptor.Chain chain, Request request, @Nullable Request lastRequest,  @Nullable ResponseState lastState) throws IOException {
			HttpUrl originUrl = request.url();
			//是否能够拿到httpDns
			String ip = HmTencentDnsUtil.getInstance().getIpByName(originUrl.host());
			// When no IP is resolved, the original host is used, so this attempt still goes to the
			// unchanged address.
			if (TextUtils.isEmpty(ip)) {
				ip = originUrl.host();
			}

			Request dnsRequest = newRequestWithHost(request, ip);

			ResponseState responseState = doRequest(chain, dnsRequest, true);

			LogUtil.logNativeInfo("----重试方式 httpDns:" + request.url().toString());
			if (getHandleCode(responseState) == 0) {
				handlerToTop(this.getClass());
				return throwOnOneTryOrNext(chain, request, dnsRequest, responseState);
			} else {
				delayNextTime(this.getClass());
				// The DNS request is passed on as lastRequest, so the next handler or LastHandler
				// can see what was tried.
				return getNext().handle(chain, request, dnsRequest, responseState);
			}
		}
	}



	/**
	 * 原域名请求
	 */
	public static class OriginHandler extends ResponseHandler {

		@Override
		public Response handle(Interceptor.Chain chain, Request request, @Nullable Request lastRequest, @Nullable ResponseState lastState) throws IOException {
			ResponseState responseState = doRequest(chain, request, true);
			LogUtil.logNativeInfo("----重试方式 原域名:" + request.url().toString());

			if (getHandleCode(responseState) == 0) {
				handlerToTop(this.getClass());
				// Sends the request unchanged and passes the previous handler's lastRequest on,
				// not its own request.
				return throwOnOneTryOrNext(chain, request, lastRequest, responseState);
			} else {
				delayNextTime(this.getClass());
				return getNext().handle(chain, request, lastRequest, responseState);
			}
		}
	}


	/**
	 * 备用请求
	 */
	public static class BackupDomainHandler extends ResponseHandler {

		@Override
		public Response handle(Interceptor.Chain chain, Request request, @Nullable Request lastRequest, @Nullable ResponseState lastState) throws IOException {
			String backupDomain = "https://backup.api.example";
			Request backupRequest = newRequestWithUrl(request, backupDomain);

			LogUtil.logNativeInfo("----重试方式 备份域名:" + backupRequest.url().toString());

			ResponseState responseState = doRequest(chain, backupRequest, true);

			if (getHandleCode(responseState) == 0) {
				handlerToTop(this.getClass());
				return throwOnOneTryOrNext(chain, request, backupRequest, responseState);
			} else {
				delayNextTime(this.getClass());
				return getNext().handle(chain, request, backupRequest, responseState);
			}
		}
	}

	public static class LastHandler extends ResponseHandler {

		@Override
		public Response handle(Interceptor.Chain chain, Request request, @Nullable Request lastRequest, @Nullable ResponseState lastState) throws IOException {
			// Makes no new request; it only hands the last attempt's request and state to
			// throwOnOneTryOrNext.
			return throwOnOneTryOrNext(chain, request, lastRequest, lastState);
		}
	}



}
