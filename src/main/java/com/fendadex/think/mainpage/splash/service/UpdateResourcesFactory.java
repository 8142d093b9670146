/*
 * Finds the total download size of a resource list. It requests the headers of each resource URL,
 * reads the Content-Length of each response, and sums them into one emitted Long. A null or empty
 * list yields an IllegalArgumentException error instead.
 */
package com.fendadex.think.mainpage.splash.service;

import android.content.Context;

import io.reactivex.Observable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.bean.AppConfigBean;

import okhttp3.internal.http.HttpHeaders;

import java.util.List;

@Route(path = "/mainpage/updateresimpl")
public class UpdateResourcesFactory implements RouterService.IUpdateRes {

    @Override
    public Observable<Long> checkUpdateResources(List<AppConfigBean.ResList> updateList) {
        if (updateList == null || updateList.size() == 0) {
            return Observable.error(new IllegalArgumentException("list == null || list.size() == 0"));
        }
        // flatMap may finish the requests in any order, which does not matter for a sum. take
        // stops after one length per entry, and toList gathers them, e.g. 300 and 700 bytes give
        // 1000.
        return Observable.fromIterable(updateList)
                .flatMap(updateResBean -> ApiService.getInstance().getCommonApi().fetchResourceHeaders(updateResBean.getRes_url()))
                .map(rBody -> HttpHeaders.contentLength(rBody.raw()))
                .take(updateList.size())
                .toList()
                .flatMapObservable(lengthList -> {
                    long length = 0L;
                    for (Long appendLength : lengthList) {
                        length = length + appendLength;
                    }
                    return Observable.just(length);
                });
    }

    @Override
    public void init(Context context) {

    }
}
