/*
 * Fetches an image URL as an InputStream for Glide through an asynchronous OkHttp GET on a client
 * supplied by CdnStreamLoader. loadData wraps Glide's callback and passes it to loadFromCdn, which
 * enqueues the call. When a response has a body, its byte stream is stored in a field before being
 * passed on. cleanup later closes that same stream, so Glide must finish reading before calling
 * cleanup. The pending Call is also kept in a field so cancel can act on it.
 */
package com.fendadex.obberen.pad.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.function.log.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

public class CdnStreamFetcher implements DataFetcher<InputStream> {
    private String url;
    private final OkHttpClient client;
    /**
     * Set on the OkHttp response thread and read by cleanup; it stays null if no response body
     * arrived, in which case cleanup does nothing.
     */
    private InputStream stream;
    private Call call;

    public CdnStreamFetcher(OkHttpClient client, String url) {
        this.url = url;
        this.client = client;
    }

    private void loadFromCdn(@NonNull final DataCallback<? super InputStream> callback) {
        LogUtil.logNativeInfo("CDN加载图片:" + url);
        Request request = new Request.Builder()
            .get()
            .url(url)
            .build();
        // Kept so cancel can reach the in-flight request; each loadFromCdn replaces it.
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onLoadFailed(new IOException("Request failed with code: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call1, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    // The stream reads directly from the response body, so the connection stays
                    // open until cleanup closes the stream.
                    stream = body.byteStream();
                    callback.onDataReady(stream);
                } else {
                    callback.onLoadFailed(new IllegalArgumentException("ResponseBody is null"));
                }
            }
        });
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            // Ignored
        }
    }

    @Override
    public void cancel() {
        // Acts only on a call that has been enqueued and not already cancelled; clearing the field
        // afterwards makes a second cancel a no-op.
        if (call != null && call.isExecuted() && !call.isCanceled()) {
            call.timeout();
            call = null;
        }
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.MEMORY_CACHE;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull final DataCallback<? super InputStream> callback) {
        loadFromCdn(new DataCallback<InputStream>() {
            @Override
            public void onDataReady(@Nullable InputStream data) {
                callback.onDataReady(data);
            }

            @Override
            public void onLoadFailed(@NonNull Exception e) {
                // Request failures are logged here with the URL, so the log shows which image
                // failed.
                LogFacade.warnWithThrowable("native", "图片加载失败:" + url, e);

            }
        });
    }
}
