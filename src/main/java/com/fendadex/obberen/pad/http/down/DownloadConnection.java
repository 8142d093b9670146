/*
 * Adapts an OkHttp client to okdownload's connection interface. Headers and method collect in
 * requestBuilder until execute() builds the request and runs it synchronously. The response then
 * backs the response getters and the input stream, and release() closes it. Before execute the
 * request getters read a fresh build of the builder, and after it they read the built request.
 * ConnectionFactory builds one OkHttpClient lazily and hands it to each connection it creates.
 */
package com.fendadex.obberen.pad.http.down;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.RedirectUtil;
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

public class DownloadConnection implements com.liulishuo.okdownload.core.connection.DownloadConnection,
        com.liulishuo.okdownload.core.connection.DownloadConnection.Connected {

    @NonNull final OkHttpClient client;
    private Request request;
    /**
     * Null before execute() and after release(); getInputStream and getResponseCode throw while it
     * is null, and the header getters return null.
     */
    Response response;

    @NonNull private final Request.Builder requestBuilder;

    /*package*/ DownloadConnection(@NonNull OkHttpClient client, @NonNull String url) {
        // The URL goes into a new builder at once, so Request.Builder.url rejects a malformed URL
        // here rather than at execute().
        this(client, new Request.Builder().url(url));
    }

    /*package*/ DownloadConnection(@NonNull OkHttpClient client, @NonNull Request.Builder builder) {
        this.client = client;
        this.requestBuilder = builder;
    }

    /**
     * Call this only after execute(), because response is used without a check. It returns the
     * final request URL only when response.isSuccessful() holds and RedirectUtil.isRedirect
     * accepts the network response code; otherwise it returns null.
     */
    @Override public String getRedirectLocation() {
        // priorResponse is set only when OkHttp reached this response by following another one,
        // such as a redirect, so null means the first request was answered directly.
        final Response networkResponse = response.priorResponse();
        if (networkResponse != null) {
            if (response.isSuccessful() && RedirectUtil.isRedirect(networkResponse.code())) {
                return response.request().url().toString();
            }
        }
        return null;
    }

    @Override public InputStream getInputStream() throws IOException {
        if (response == null) throw new IOException("Please invoke execute first!");
        final ResponseBody responseBody = response.body();
        if (responseBody == null) throw new IOException("no body found on response!");
        return responseBody.byteStream();
    }

    @Override public Map<String, List<String>> getRequestProperties() {
        // Before execute, the builder is built only to read its headers; that request is never
        // sent.
        return request != null ? request.headers().toMultimap() : requestBuilder.build().headers().toMultimap();
    }

    @Override public Map<String, List<String>> getResponseHeaderFields() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override public int getResponseCode() throws IOException {
        if (response == null) throw new IOException("Please invoke execute first!");

        return response.code();
    }

    @Override public void addHeader(String name, String value) {
        // A header added after execute() takes effect only on a later execute, because the current
        // request is already built.
        requestBuilder.addHeader(name, value);
    }

    @Override public String getResponseHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override public String getRequestProperty(String key) {
        return request != null ? request.header(key) : requestBuilder.build().header(key);
    }

    @Override public boolean setRequestMethod(@NonNull String url) throws ProtocolException {
        // The given value becomes the HTTP method with no body; OkHttp throws for methods that
        // need a body, such as POST, and otherwise this returns true.
        requestBuilder.method(url, null);
        return true;
    }

    @Override public com.liulishuo.okdownload.core.connection.DownloadConnection.Connected execute() throws IOException {
        // The built request is kept so that getRequestProperties() reports this call's headers even
        // if the builder changes later.
        request = requestBuilder.build();

        // Blocks the calling thread until the response headers arrive; a network failure surfaces
        // as IOException and leaves response unchanged.
        response = client.newCall(request).execute();

        return this;
    }

    @Override public void release() {
        // After release, getInputStream() and getResponseCode() throw, and
        // getResponseHeaderFields() and getResponseHeaderField() return null, just as before
        // execute().
        request = null;
        if (response != null) response.close();
        response = null;
    }

    public static class ConnectionFactory implements com.liulishuo.okdownload.core.connection.DownloadConnection.Factory {

        /**
         * volatile, so a thread that skips the lock still sees a fully built client once another
         * thread has stored it.
         */
        private volatile OkHttpClient client;

        @Override public com.liulishuo.okdownload.core.connection.DownloadConnection create(String url) throws IOException {
            // Double-checked creation: later calls read the field without locking, and only
            // callers racing on the first create enter the synchronized block.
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
