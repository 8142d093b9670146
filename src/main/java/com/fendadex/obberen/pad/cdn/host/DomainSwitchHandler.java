/*
 * Heads the default handler chain. When host storage holds a holder for the request's host whose
 * peeked host is non-empty, the request is sent once to that host with the same path and query;
 * otherwise it is sent unchanged. The outcome is classified by getHandleCode and then either
 * returned or thrown, or handed down the chain, where a connection-level or HTTP status failure
 * may jump straight to the CDN handler.
 */
package com.fendadex.obberen.pad.cdn.host;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

class DomainSwitchHandler extends ResponseHandler {

    @Override
    public Response handle(Interceptor.Chain chain, Request request, @Nullable Request newRequest, @Nullable ResponseState lastState)
            throws IOException {
        final String originHost = request.url().host();
        final String path = request.url().encodedPath();
        HostStorage.HostHolder hostHolder = HostStorage.getInstance().getHolder(originHost);
        if (hostHolder != null) {
            String peekHost = hostHolder.peekHost();
            // An empty or null peeked host falls through to sending the original request.
            if (!TextUtils.isEmpty(peekHost)) {
                Request dispatchRequest = newRequest(request, peekHost, path);
                ResponseState handlingState = doRequest(chain, dispatchRequest);
                return dispatchResult(chain, request, dispatchRequest, handlingState);
            }
        }

        // Here newRequest is passed through as given, which is null when the call comes from
        // RetryInterceptor.
        return dispatchResult(chain, request, newRequest, doRequest(chain, request));
    }

    private Response dispatchResult(Interceptor.Chain chain, Request request, @Nullable Request newRequest, ResponseState state) throws IOException {
        int handleCode = getHandleCode(state);
        // The static debug flag overrides any classification, so even a successful reply is
        // discarded and the CDN branch runs.
        if(debugIsContinueNextRetry){
            handleCode = CODE_NEXT_TO_CDN;
        }

        switch (handleCode) {
            case COED_SUCCEED:
                return throwOnOneTryOrNext(chain, request, newRequest, state);

            case CODE_NEXT_TO_CDN:
                // In the default chain built by RetryInterceptor, the handler two links ahead is
                // CdnRetryHandler, so a timeout, unknown host or HTTP error status skips
                // NetRetryHandler and passes along the request actually sent.
                ResponseHandler nextHandler = getNext().getNext();
                // 若再下一个handler为CDN,则直接走CDN流程
                if(nextHandler instanceof CdnRetryHandler){
                    return nextHandler.handle(chain, request, newRequest, state);
                }else {
                    // Otherwise the original request is also passed as newRequest.
                    return getNext().handle(chain, request, request, state);
                }

            case CODE_NEED_RETRY:
            default:
                // A retryable failure goes to the next handler with the original request as
                // newRequest, so NetRetryHandler retries the original host rather than the
                // switched one.
                return getNext().handle(chain, request, request, state);
        }
    }
}
