package com.fendadex.obberen.pad.cdn.host;

import androidx.annotation.Nullable;

import com.fendadex.common.log.LogFacade;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Last retry step: a request that still fails is sent once to the high-defense host that
 * HighDefenseManager maps to its origin host, when its path may use it.
 */
class HighDefenseRetryHandler extends ResponseHandler {

    @Override
    public Response handle(Interceptor.Chain chain, Request request, @Nullable Request newRequest, @Nullable ResponseState lastState) throws IOException {
        if (!debugIsContinueNextRetry && lastState != null && getHandleCode(lastState) == COED_SUCCEED) {
            return lastState.getResponseOrThrow();
        }
        HostStorage.HostHolder holder = HighDefenseManager.getHolder(request.url().host(), request.url().encodedPath());
        String host = holder == null ? null : holder.peekHost();
        if (host != null) {
            if (lastState != null && lastState.response != null) {
                lastState.response.close();
            }
            Request defenseRequest = newRequest(request, host, request.url().encodedPath());
            LogFacade.info(" net  ", "高防重试:" + defenseRequest.url());
            return getNext().handle(chain, request, defenseRequest, doRequest(chain, defenseRequest));
        }
        return getNext().handle(chain, request, newRequest, lastState);
    }
}
