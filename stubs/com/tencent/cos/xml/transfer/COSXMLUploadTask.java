// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): uploads a file with one HTTP PUT to
// <scheme>://<bucket host>/<cosPath> through OkHttp, the session token in x-cos-security-token, and
// reports progress, the result and state changes (on a worker thread, as the SDK does).
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class COSXMLUploadTask extends COSXMLTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
    }

    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private final String srcPath;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
        // Started after the caller's current message, so listeners set right after upload() hear everything.
        new Handler(Looper.getMainLooper()).post(() -> EXECUTOR.execute(this::run));
    }

    private void run() {
        updateState(TransferState.IN_PROGRESS);
        File file = new File(srcPath == null ? "" : srcPath);
        if (!file.isFile()) {
            fail(new CosXmlClientException(10000, "file not found: " + srcPath, null), null);
            return;
        }
        String key = request.cosPath.startsWith("/") ? request.cosPath.substring(1) : request.cosPath;
        String url = (service.getConfig().isHttps() ? "https://" : "http://") + service.getConfig().getHost(request.bucket) + "/" + key;
        request.setRequestURL(url);
        Request.Builder builder = new Request.Builder().url(url).put(new FileBody(file, progressListener));
        try {
            QCloudCredentials c = service.getCredentialProvider() != null ? service.getCredentialProvider().getCredentials() : null;
            // The Authorization header here holds only the algorithm name and the secret id, with
            // no signature, whereas the SDK signs each request with the secret key and sends
            // q-sign-time, q-key-time, the header and parameter lists and q-signature.
            if (c != null) builder.header("Authorization", "q-sign-algorithm=sha1&q-ak=" + c.getSecretId());
            if (c instanceof SessionQCloudCredentials && ((SessionQCloudCredentials) c).getToken() != null) {
                builder.header("x-cos-security-token", ((SessionQCloudCredentials) c).getToken());
            }
        } catch (Exception e) {
            fail(new CosXmlClientException(10001, "credentials: " + e.getMessage(), e), null);
            return;
        }
        try (Response response = service.getClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                fail(null, new CosXmlServiceException(response.code(), response.message()));
                return;
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.httpCode = response.code();
            result.httpMessage = response.message();
            result.accessUrl = url;
            result.eTag = response.header("ETag");
            updateState(TransferState.COMPLETED);
            CosXmlResultListener l = resultListener;
            if (l != null) l.onSuccess(request, result);
        } catch (IOException e) {
            fail(new CosXmlClientException(20000, e.toString(), e), null);
        }
    }

    private void fail(CosXmlClientException client, CosXmlServiceException server) {
        updateState(TransferState.FAILED);
        CosXmlResultListener l = resultListener;
        if (l != null) l.onFail(request, client, server);
    }

    private static final class FileBody extends RequestBody {
        private final File file;
        private final CosXmlProgressListener listener;

        FileBody(File file, CosXmlProgressListener listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override public MediaType contentType() { return MediaType.parse("application/octet-stream"); }
        @Override public long contentLength() { return file.length(); }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length(), done = 0;
            try (Source source = Okio.source(file)) {
                for (long n; (n = source.read(sink.buffer(), 64 * 1024)) != -1; ) {
                    sink.flush();
                    done += n;
                    if (listener != null) listener.onProgress(done, total);
                }
            }
        }
    }
}
