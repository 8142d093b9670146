/*
 * Lets a web page pick one image from the gallery or camera and receive it as a base64 data URL.
 * The handler stores the page callback and opens PictureSelector. The chosen image's path goes to
 * toJs after a 300 ms delay on the UI thread. toJs compresses the image with Luban and sends
 * {"image": "data:image/<ext>;base64,..."} through the stored callback. Cancelling, an empty path
 * or a compression error answers with an empty string.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.JsonObject;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.think.mainpage.util.FileBase64Util;
import com.fendadex.obberen.pad.helper2.GlideImageEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 处理WEB页面选择图片
 */
public class ChoosePicture implements BridgeHandler {

    private Context mContext;
    /**
     * Holds the callback of the latest request, and the compression listener reads this field. A
     * newer request therefore redirects the answer of an older one that is still compressing.
     */
    private CallBackFunction mFunction;

    public ChoosePicture(Context context, BridgeWebView view) {
        this.mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        mFunction = function;
        PictureSelector.create(ActivityUtils.getTopActivity())
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .imageEngine(GlideImageEngine.getInstance())
                .maxSelectNum(1)
                .selectionMode(1)
                .isCamera(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null) {
                            // An empty selection returns without any callback, so the page gets no
                            // answer in that case.
                            if (result.size() == 0) {
                                return;
                            }
                            LocalMedia media = result.get(0);
                            String path = media.getPath();
                            final String finalFilePath;
                            // On API 29 and later, the path comes from getAndroidQToPath instead
                            // of getPath.
                            if (Build.VERSION.SDK_INT >= 29) {
                                path = media.getAndroidQToPath();
                                finalFilePath = path;
                            } else {
                                finalFilePath = path;
                            }
                            // Compression starts only after a 300 ms wait on the UI thread.
                            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toJs(finalFilePath);
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Answers through the handler's own parameter rather than the shared
                        // field, so a cancel always reaches the request that opened the picker.
                        function.onCallBack("");
                    }
                });
    }

    private void toJs(String path) {
        if (TextUtils.isEmpty(path)) {
            mFunction.onCallBack("");
            return;
        }
        // ignoreBy(100) makes Luban skip compressing files under about 100 KB.
        Luban.with(ActivityUtils.getTopActivity())
                .ignoreBy(100)
                .load(path)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        if (mFunction != null && file == null) {
                            mFunction.onCallBack("");
                            return;
                        }
                        JsonObject json = new JsonObject();
                        String fileBase64 = FileBase64Util.encodeFileToBase64(file.getAbsolutePath());
                        String fileType = getFileMineType(file.getAbsolutePath());
                        // The image subtype comes from the compressed file's extension. For
                        // example, "photo.png" gives "data:image/png;base64,", and both "jpg" and
                        // "jpeg" become "image/jpeg".
                        String sb = "data:image/" + String.format("%s;base64,", fileType);
                        if (fileType.equals("jpg") || fileType.equals("jpeg")) {
                            sb = "data:image/jpeg;base64,";
                        }
                        json.addProperty("image", sb + fileBase64);
                        mFunction.onCallBack(json.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFunction.onCallBack("");
                    }
                }).launch();
    }

    /**
     * Returns the text after the last dot, so "a/b.c/pic.webp" gives "webp". With no dot,
     * lastIndexOf returns -1 and the whole string is returned.
     */
    public String getFileMineType(String fileUrl) {
        return fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
    }

}
