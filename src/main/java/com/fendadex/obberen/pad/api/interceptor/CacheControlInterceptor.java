package com.fendadex.obberen.pad.api.interceptor;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.m;

import e.a0;
import e.c0;
import e.u;

import java.io.IOException;

public class CacheControlInterceptor implements u {

    @NonNull
    @Override
    public c0 intercept(u.a_2 chain) throws IOException {
        int maxAge = 60; // read from cache for 60 s
        // 60 * 60 * 24 * 3 = 259200 seconds.
        int maxStale = 60 * 60 * 24 * 3; // tolerate 3-days stale
        a0 request = chain.b();
        // When m.d() is false, the request is also rebuilt with e.d_2.b before it is sent.
        if (m.d()) {
            c0 originalResponse = chain.f(request);
            return originalResponse.W()
                    .p("Pragma")
                    .p("Cache-Control")
                    .i("Cache-Control", "public, max-age=" + maxAge)
                    .c();
        } else {
            request = request.g()
                    .c(e.d_2.b)
                    .b();
            c0 originalResponse = chain.f(request);
            return originalResponse.W()
                    .p("Pragma")
                    .p("Cache-Control")
                    .i("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .c();
        }
    }

}
