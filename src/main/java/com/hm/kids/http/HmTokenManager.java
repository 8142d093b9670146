/*
 * Holds the auth token and coordinates refreshing it. needRefreshAuth inspects a response for the
 * auth-invalid code. getTokenUntilRefresh lets only the first caller run refreshTokenWithRetry;
 * later callers wait on a latch until that refresh passes its result to the registered listeners.
 * doingRefresh and mRefreshListeners change together under the listener lock, and each refresh
 * ends by clearing the flag and releasing every waiter.
 */
package com.hm.kids.http;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.utils.HmLog;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HmTokenManager {

	/**
	 * Created lazily in the synchronized get; the public constructor can still make separate
	 * instances with their own state.
	 */
	private static HmTokenManager INSTANCE;

	private interface RefreshListener {
		void complete(String token);
	}

	/**
	 * Volatile because destory and refreshTokenWithRetry set it without taking the lock.
	 */
	private volatile boolean doingRefresh = false;

	/**
	 * Passed to retry, so a refresh is attempted at most 1 + 2 = 3 times.
	 */
	private final int MAX_RETRY_COUNT = 2;

	public static final String BUS_TAG = "HM_BUS_KEY_TOKEN_TAG";

	private static final int CODE_AUTH_INVALID = 1000014;

	private static final String TAG = "HmTokenManager>>>";

	private Vector<RefreshListener> mRefreshListeners = new Vector<>();

	public static synchronized HmTokenManager get() {
		if (INSTANCE == null) {
			INSTANCE = new HmTokenManager();
		}
		return INSTANCE;
	}

	/**
	 * When set, needRefreshAuth always returns true and every refresh attempt fails, which drives
	 * the retry path.
	 */
	private boolean testMe = false;

	public HmTokenManager() {

	}



	/**
	 * Threads already waiting are not counted down here; they return when their 20-second wait
	 * ends.
	 */
	public void destory() {
		doingRefresh = false;
		synchronized (mRefreshListeners) {
			mRefreshListeners.clear();
		}
		testMe = false;
	}

	/**
	 * Read on each call; nothing is cached in this class.
	 */
	public String getToken() {
		return RouterServices.getLoginService().getPhoneNumber();
	}

	public String getTokenUntilRefresh() {
		final CountDownLatch lock = new CountDownLatch(1);
		boolean waitForRefresh;
		// The flag is read and set under the same lock that the dispatch uses. So exactly one
		// caller becomes the refresher, and each waiter's listener is registered before the
		// refresh can dispatch.
		synchronized (mRefreshListeners) {
			waitForRefresh = doingRefresh;
			doingRefresh = true;
			if (waitForRefresh) {
				addRefreshListener(new RefreshListener() {
					@Override
					public void complete(String newToken) {
						lock.countDown();
					}
				});
			}
		}
		if (!waitForRefresh) {
			return refreshTokenWithRetry();
		} else {
			try {
				// Waits at most 20 seconds. On timeout or interruption it still returns the
				// current token rather than failing.
				lock.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
					HmLog.e(TAG,"刷新token，发生线程中断");
			}
			return getToken();
		}
	}

	public boolean needRefreshAuth(Response response) {
		if (testMe) {
			return true;
		}
		try {

			ResponseBody body = response.body();
			// Only bodies with a known positive length are checked; a chunked body reports -1 and
			// never counts as needing a refresh.
			if (body.contentLength() > 0) {
				BufferedSource source = body.source();
				source.request(Long.MAX_VALUE); // Buffer the entire body.

				Charset charset = Charset.forName("UTF-8");

				// Reads a clone of the buffer, so the original body stays intact for the caller.
				String bodyString = source.buffer().clone().readString(charset);

				JsonObject jsonObject = GsonUtils.fromJson(bodyString, JsonObject.class);

				JsonElement codeElement = jsonObject.get("code");
				// A missing code field, non-object JSON or a non-numeric code throws here and is
				// caught below, giving false.
				int code = codeElement.getAsInt();

				if (code == CODE_AUTH_INVALID) {
					return true;
				}
			}
		} catch (Exception e) {
			HmLog.e(TAG,e);
		}
		return false;
	}

	public void openTest() {
		testMe = true;
	}

	/**
	 * Synchronized on the manager, so a direct call and a call through getTokenUntilRefresh never
	 * run two refreshes at once.
	 */
	public synchronized String refreshTokenWithRetry() {
		doingRefresh = true;
		Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {

			// One ObservableOnSubscribe is reused across retries, so this counter counts every
			// attempt: 1, 2, 3.
			private int count = 0;

			@Override
			public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
				count += 1;
				HmLog.e(TAG,"auth刷新 " + count);
				// Each attempt registers a new login callback. It turns the login service's answer
				// into either an error or a single token for the stream.
				RouterServices.getLoginService().addLoginListener(new RouterService.ILogin.LoginCallback() {
					@Override
					public void onFailed(Throwable e) {
						TokenRefreshException exception = new TokenRefreshException("Auth刷新失败");
						exception.setStackTrace(e.getStackTrace());
						emitter.onError(exception);
					}

					@Override
					public void onSuccess(String token) {
						if (testMe) {
							emitter.onError(new TokenRefreshException("test定义的Auth刷新失败"));
						} else {
							emitter.onNext(token);
							emitter.onComplete();
						}
					}
				});
			}
		})
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.doOnError(new Consumer<Throwable>() {

					private int count = 0;
					@Override
					public void accept(Throwable throwable) throws Exception {
						count += 1;
						if(throwable instanceof TokenRefreshException) {
							HmLog.e(TAG,"Auth刷新失败"+"+"+count);
							// Reported as a failed refresh on every failed attempt, including ones
							// that are retried afterwards.
							HmSensorsEventSender.with("programming_serverToken").putContent("result", "fail").send();
						}else {
							HmLog.e(TAG + "Auth刷新Rx失败"+"+"+count+"\n"+throwable);

						}
					}
				})
				.doOnNext(new Consumer<String>() {
					private int count = 0;
					@Override
					public void accept(String s) throws Exception {
						count += 1;
						HmLog.e(TAG + " Auth刷新成功"+"+"+count);
						HmSensorsEventSender.with("programming_serverToken").putContent("result", "success").send();
					}
				})
				.retry(MAX_RETRY_COUNT);
		String result = "";
		try {
			// Blocks this thread. If the stream completes without a token it returns "", and if
			// all attempts fail the final error is caught below and result stays "".
			result = observable.blockingFirst("");
		} catch (Exception e) {
			HmLog.e(TAG,e);
		} finally {
			// Runs on success and failure alike, so waiters are always released and the next
			// caller can start a new refresh.
			synchronized (mRefreshListeners) {
				doingRefresh = false;
				dispatchRefreshListener(result);
			}
		}
		//分发bus事件
		if (TextUtils.isEmpty(result)) {
			// The bus event is posted only when the refresh produced no token.
			EventBus.getInstance().post(result, BUS_TAG);
		}
		return result;
	}

	private void addRefreshListener(RefreshListener refreshListener) {
		if (refreshListener != null) {
			mRefreshListeners.add(refreshListener);
		}
	}

	private void dispatchRefreshListener(String result) {
		// Each listener is removed after it is called, so it fires once.
		Iterator<RefreshListener> it = mRefreshListeners.iterator();
		while (it.hasNext()) {
			RefreshListener refreshListener = it.next();
			refreshListener.complete(result);
			it.remove();
		}
	}

	private static class TokenRefreshException extends Exception {

		public TokenRefreshException(String s) {
			super(s);
		}
	}

}
