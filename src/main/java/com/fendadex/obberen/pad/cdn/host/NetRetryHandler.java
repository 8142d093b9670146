/*
 * Second link of the default chain: retries a request up to two times when the earlier attempt
 * ended in a retryable failure. It first reclassifies the incoming state. A success is returned, a
 * connection-level or HTTP status failure goes straight to the next handler, and only
 * CODE_NEED_RETRY reaches the loop. Two fixed API paths are never retried here.
 */
package com.fendadex.obberen.pad.cdn.host;

import androidx.annotation.Nullable;

import com.fendadex.common.log.LogFacade;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

class NetRetryHandler extends ResponseHandler {

    @Override
    public Response handle(Interceptor.Chain chain, Request request, @Nullable Request newRequest, @Nullable ResponseState lastState) throws IOException {

        // With the debug flag set, the incoming state is ignored and the retry loop always runs.
        if(!debugIsContinueNextRetry) {
            final int handleCode = getHandleCode(lastState);
            switch (handleCode) {
                case COED_SUCCEED:
                    return throwOnOneTryOrNext(chain, request, newRequest, lastState);

                case CODE_NEXT_TO_CDN:
                    return getNext().handle(chain, request, newRequest, lastState);

                case CODE_NEED_RETRY:
                    break;
            }
        }

        // Retries target the rewritten request when one was passed in, else the original.
        Request newInternalRequest = newRequest == null ? request : newRequest;
        final String url = newInternalRequest.url().toString();
        final String path = newInternalRequest.url().encodedPath();
        // These two paths bypass retry: the stored outcome is returned or thrown, or, with no
        // state yet, the next handler is asked.
        if ("/ApiAdapter/getUrl".equalsIgnoreCase(path) || "/api_index.php/index/monitor/stsToken".equalsIgnoreCase(path)) {
            return throwOnOneTryOrNext(chain, request, newRequest, lastState);
        } else {
            int count = 0;
            boolean canRetry;
            Request rebuildRequest;
            do {
                // A fresh copy is built for each attempt.
                rebuildRequest = newInternalRequest.newBuilder().build();
                canRetry = true;
                LogFacade.info(" net  ", "基础重试第" + ++count + "次:" + url);

                lastState = doRequest(chain, rebuildRequest);

                switch (getHandleCode(lastState)) {
                    case COED_SUCCEED:
                        canRetry = false;
                        break;
                    case CODE_NEXT_TO_CDN:
                        // A connection-level or HTTP status failure stops the loop at once and
                        // hands over to the next handler.
                        return getNext().handle(chain, request, rebuildRequest, lastState);
                    default:
                        break;
                }

            } while ((canRetry || debugIsContinueNextRetry) && count < 2);   // 成功则终止

            // canRetry is false only after a success. Example: two attempts that both end in IO
            // errors leave canRetry true and count at 2, so the last state passes to the next
            // handler.
            if (!canRetry && !debugIsContinueNextRetry) {
                return throwOnOneTryOrNext(chain, request, rebuildRequest, lastState);
            } else {
                return getNext().handle(chain, request, rebuildRequest, lastState);
            }
        }
    }

}
