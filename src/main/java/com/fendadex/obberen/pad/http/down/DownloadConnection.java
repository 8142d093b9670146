package com.fendadex.obberen.pad.http.down;

import androidx.annotation.NonNull;

import com.fendadex.common.http.okdownload.h_2;
import com.fendadex.common.http.okdownload.k.f.a_2;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

public class DownloadConnection implements a_2, a_2.a_3 {

    @NonNull final OkHttpClient client;
    private Request request;
    Response response;

    @NonNull private final Request.Builder requestBuilder;

    /*package*/ DownloadConnection(@NonNull OkHttpClient client, @NonNull String url) {
        this(client, new Request.Builder().o(url));
    }

    /*package*/ DownloadConnection(@NonNull OkHttpClient client, @NonNull Request.Builder builder) {
        this.client = client;
        this.requestBuilder = builder;
    }

    /**
     * Call this only after execute(), because response is used without a check. It returns the
     * final request URL only when response.U() holds and h_2.a accepts the network response code;
     * otherwise it returns null.
     */
    @Override public String a() {
        final Response networkResponse = response.priorResponse();
        if (networkResponse != null) {
            if (response.isSuccessful() && h_2.a(networkResponse.code())) {
                return response.request().j().toString();
            }
        }
        return null;
    }

    @Override public InputStream b() throws IOException {
        if (response == null) throw new IOException("Please invoke execute first!");
        final ResponseBody responseBody = response.body();
        if (responseBody == null) throw new IOException("no body found on response!");
        return responseBody.byteStream();
    }

    @Override public Map<String, List<String>> c() {
        // Before execute(), a request is built from the builder just to read its headers. After
        // execute(), the headers of the request actually sent are returned.
        return request != null ? request.headers().i() : requestBuilder.build().d().i();
    }

    @Override public Map<String, List<String>> d() {
        return response == null ? null : response.headers().i();
    }

    @Override public int e() throws IOException {
        if (response == null) throw new IOException("Please invoke execute first!");

        return response.code();
    }

    @Override public void f(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @Override public String g(String name) {
        return response == null ? null : response.header(name);
    }

    @Override public boolean h(@NonNull String url) throws ProtocolException {
        requestBuilder.method(url, null);
        return true;
    }

    @Override public a_3 execute() throws IOException {
        // The built request is kept so that c() reports this call's headers even if the builder
        // changes later.
        request = requestBuilder.build();

        response = client.newCall(request).execute();

        return this;
    }

    @Override public void release() {
        // After release, b() and e() throw, and d() and g() return null, just as before execute().
        request = null;
        if (response != null) response.close();
        response = null;
    }

    public static class ConnectionFactory implements a_2.b_2 {

        private volatile OkHttpClient client;

        /**
         * Double-checked lazy creation: client is volatile so other threads see the fully built
         * instance. Every connection from this factory shares that one client.
         */
        @Override public a_2 a(String url) throws IOException {
            if (client == null) {
                synchronized (ConnectionFactory.class) {
                    if (client == null) {
                        client = HttpClientFactory.create(2);
                    }
                }
            }

            return new DownloadConnection(client, url);
        }
    }
}
