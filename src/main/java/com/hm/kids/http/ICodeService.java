package com.hm.kids.http;

import c.a.l;

import com.google.gson.JsonObject;

import e.b0;

import h.y.a_2;
import h.y.f_2;
import h.y.i;
import h.y.k;
import h.y.o;
import h.y.u;
import h.y.y;

import java.util.Map;

/**
 * Both methods take the full url per call plus timeOut and retryCount as strings; post also
 * declares JSON for its content type and accept.
 */
public interface ICodeService {

    public static final String hotFix = "https://oss.platform.example/s/platform/interactive/common/interactiveTemplate/wdProj/wdCode/version[1.5.0].json";

    @f_2
    l<JsonObject> get(@y String url, @u(encoded = true) Map<String, String> parameters, @i("timeOut") String timeOut, @i("retryCount") String retryCount);

    @k({"Content-Type: application/json", "Accept: application/json"})
    @o
    l<JsonObject> post(@y String url, @a_2 b0 body, @i("timeOut") String timeOut, @i("retryCount") String retryCount);
}
