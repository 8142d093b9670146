/*
 * Sends a log zip to the log server in the background and reports the outcome to the listener on
 * the main thread.
 */
package com.fendadex.obberen.pad.net.server;

import android.annotation.SuppressLint;

import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.upload.UploadListener;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 日志上传到日志服务器: the zip goes as the multipart part "file"; the server answers
 * "save file ok\n" when it has stored it.
 */
public class LogUploadService {

    public static final String UPLOAD_URL = "https://log-upload.example/upfile/";

    @SuppressLint({"AutoDispose", "CheckResult"})
    public void upload(File file, UploadListener listener) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        ApiService.getInstance().getCommonApi().uploadLog(UPLOAD_URL, part)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(response -> {
                    // Only this exact reply, trailing newline included, counts as success; any
                    // other text goes to onFail as the reason.
                    if ("save file ok\n".equals(response)) {
                        // The stored file's address is the upload URL followed by the file name.
                        listener.onSuccess(file.getName(), UPLOAD_URL + file.getName());
                    } else {
                        listener.onFail(response);
                    }
                }, throwable -> listener.onFail(throwable.getMessage()));
    }
}
