/*
 * Base of a chain of responsibility that sends OkHttp requests and decides, from each outcome,
 * whether to return it, throw it or pass it on. Subclasses call doRequest to get a ResponseState
 * and classify it with getHandleCode into one of three codes. They then either end with
 * throwOnOneTryOrNext or forward to getNext().handle with the original request, the request last
 * sent and the last state. The chain is linked by setNext and ends in a PlainHandler created on
 * demand, while a static debug flag read by subclasses overrides the classification.
 */
package com.fendadex.obberen.pad.cdn.host;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.api.dns.TencentHttpDns;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.navigator.ApiExceptionHandler;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

public abstract class ResponseHandler {

    /**
     * Outcome codes returned by getHandleCode; the subclasses switch on them.
     */
    public static final int COED_SUCCEED = 0;

    /** 需要重试的状况,通常是IO异常 */
    public static final int CODE_NEED_RETRY = 1;

    /** 需要更换CDN重试,通常是HTTP状态异常 */
    public static final int CODE_NEXT_TO_CDN = 2;

    private static final String TAG = "ResponseHandler";

    private ResponseHandler mNextHandler;

    /**
     * Shared static flag; when true, DomainSwitchHandler and NetRetryHandler keep going down the
     * chain even after a success.
     */
    public static boolean debugIsContinueNextRetry;

    public abstract Response handle(Interceptor.Chain chain, Request request, @Nullable Request newRequest, @Nullable ResponseState lastState) throws IOException;

    /**
     * A null state means nothing was sent yet. The checks run in a fixed order, so an HTTP error
     * status wins over everything else, and a success needs a response with no exception. Example:
     * a SocketTimeoutException with message "timeout" is an InterruptedIOException, so it yields
     * CODE_NEXT_TO_CDN, while a 204 response with no exception yields COED_SUCCEED.
     */
    protected int getHandleCode(ResponseState state) {
        if (state == null) {//INIT
            return CODE_NEED_RETRY;
        } else {//HAVE RESULT

            if (state.response != null && ApiException.isHttpErrorCode(state.response.code())) {
                return CODE_NEXT_TO_CDN;
            }

            if (state.exception != null) {
                // The message is checked for emptiness first, so contains is never called on null.
                if (!StringUtils.isEmpty(state.exception.getMessage())) {
                    if (state.exception.getMessage().contains("Unexpected response code for CONNECT")) {
                        return CODE_NEXT_TO_CDN;
                    }
                }

                if (isTimeOut(state)) {
                    return CODE_NEXT_TO_CDN;
                }
                if (state.exception instanceof UnknownHostException) {
                    return CODE_NEXT_TO_CDN;
                }
            }

            if (state.response != null && !hasException(state)) {
                if (isOkCode(state) || ApiExceptionHandler.isIgnoredCode(state.response.code())) {
                    return COED_SUCCEED;
                }
            }

            return CODE_NEED_RETRY;
        }
    }

    /**
     * Returns this, so calls nest to build a chain from its head.
     */
    public ResponseHandler setNext(ResponseHandler next) {
        this.mNextHandler = next;
        return this;
    }

    protected ResponseHandler getNext() {
        if (mNextHandler == null) {
            // A missing successor is filled with a PlainHandler, so getNext never returns null.
            mNextHandler = new PlainHandler();
        }
        return mNextHandler;
    }

    /**
     * Keeps method, headers and body, and replaces everything before the path with the formatted
     * host. Example: path "/a/b" with query "x=1" becomes formatHost(host) + "/a/b?x=1"; an empty
     * query adds no question mark.
     */
    protected Request newRequest(Request request, String host, String path) {
        final String query = request.url().query();
        if (!StringUtils.isEmpty(query)) {
            return request.newBuilder()
                    .url(HostFormatter.formatHost(host) + path + "?" + query)
                    .build();
        } else {
            return request.newBuilder()
                    .url(HostFormatter.formatHost(host) + path)
                    .build();
        }
    }

    /**
     * Like newRequest, but newUrl supplies everything before the query.
     */
    protected Request newFullRequest(Request request, String newUrl){
        final String query = request.url().query();
        if (!StringUtils.isEmpty(query)) {
            return request.newBuilder()
                    .url(HostFormatter.formatHost(newUrl) + "?" + query)
                    .build();
        } else {
            return request.newBuilder()
                    .url(HostFormatter.formatHost(newUrl))
                    .build();
        }
    }

    protected ResponseState doRequest(Interceptor.Chain chain, Request request) {
       return doRequest(chain, request, false);
    }
    
    /**
     * Never throws: IO and runtime failures are stored in the returned state. An unknown host or
     * timeout on the first try adds the host to the TencentHttpDns white list and tries once more,
     * and that state replaces the first. isRetry stops further recursion, so at most two sends
     * happen per call.
     */
    protected ResponseState doRequest(Interceptor.Chain chain, Request request, boolean isRetry) {
        ResponseState responseState = new ResponseState();
        try {
            responseState.response = chain.proceed(request);
        } catch (IOException | RuntimeException e) {
            LogUtil.logErrorWithThrowable(TAG, "doRequest error", e);
            responseState.exception = e;

            if (e instanceof UnknownHostException ||
                    isTimeOut(responseState)) {
                boolean canRetry = !isRetry;
                if (canRetry) {
                    TencentHttpDns.addWhiteHost(request.url().host());
                    LogFacade.warn(TAG,"使用DNS重试");
                    responseState = doRequest(chain, request, true);
                }
            }
        }
        return responseState;
    }

    /**
     * With a state, ends the chain by returning its response or throwing its exception; with none,
     * nothing has been sent, so the next handler takes over.
     */
    protected Response throwOnOneTryOrNext(Interceptor.Chain chain, Request request, @Nullable Request newRequest, @Nullable ResponseState lastState) throws IOException{
        if (lastState != null) {
            return lastState.getResponseOrThrow();
        }

        return getNext().handle(chain, request, newRequest, null);
    }

    private boolean hasException(ResponseState responseState) {
        return responseState != null && responseState.exception != null;
    }
    
    private boolean isOkCode(ResponseState responseState) {
        int code = responseState.response.code();
        // Only 200 through 206 count as OK.
        return code >= 200 && code <= 206;
    }

    private boolean isTimeOut(ResponseState responseState) {
        // Only an InterruptedIOException whose message is exactly "timeout" counts.
        return responseState.exception instanceof InterruptedIOException
                && "timeout".equals(responseState.exception.getMessage());
    }

}
