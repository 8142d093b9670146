/*
 * One step of a ResponseHandler chain: it returns an earlier success unless
 * debugIsContinueNextRetry is set, otherwise replays the request on CDN hosts and passes the
 * latest request and state to getNext.
 */
package com.fendadex.obberen.pad.cdn.host;

import androidx.annotation.Nullable;

import com.fendadex.common.log.LogFacade;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * CDN retry: after a failure, the request is tried on each replacement host HostStorage holds for
 * its origin host, in order, skipping the one already tried; the first success ends the chain.
 */
class CdnRetryHandler extends ResponseHandler {

    @Override
    public Response handle(Interceptor.Chain chain, Request request, @Nullable Request newRequest, @Nullable ResponseState lastState) throws IOException {
        if (!debugIsContinueNextRetry && lastState != null && getHandleCode(lastState) == COED_SUCCEED) {
            return lastState.getResponseOrThrow();
        }
        HostStorage.HostHolder holder = HostStorage.getInstance().getHolder(request.url().host());
        if (holder != null) {
            // Host of the last request sent, so the loop skips it; null when nothing was retried
            // yet.
            String tried = newRequest == null ? null : newRequest.url().host();
            for (String host : holder.getHostList()) {
                Request cdnRequest = newRequest(request, host, request.url().encodedPath());
                if (cdnRequest.url().host().equals(tried)) {
                    continue;
                }
                // Closes the previous response before each new attempt so only the latest stays
                // open; with debugIsContinueNextRetry this also closes a successful one.
                if (lastState != null && lastState.response != null) {
                    lastState.response.close();
                }
                LogFacade.info(" net  ", "CDN重试:" + cdnRequest.url());
                lastState = doRequest(chain, cdnRequest);
                // Recorded so the next handler sees the host and state actually tried last.
                newRequest = cdnRequest;
                if (getHandleCode(lastState) == COED_SUCCEED && !debugIsContinueNextRetry) {
                    return lastState.getResponseOrThrow();
                }
            }
        }
        // Reached when no holder exists or every CDN host failed; lastState then holds the final
        // failure.
        return getNext().handle(chain, request, newRequest, lastState);
    }
}
