package com.fendadex.obberen.pad.helper2;

import android.app.Activity;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.fendadex.obberen.pad.enums.ResultCallback;
import com.fendadex.obberen.pad.wxshare.WeChatShare;
import com.fendadex.obberen.pad.wxshare.WeChatShareBean;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Saves or shares an image the H5 page sends as base64 (optionally as a data: URL). The work runs
 * off the main thread; the callback gets the outcome on the main thread.
 */
public final class ImageShareHelper {

    /** WeChat wants a small thumbnail. */
    private static final int THUMB_SIZE = 150;

    private ImageShareHelper() {
    }

    private static Bitmap decode(String base64) {
        int comma = base64.indexOf(',');
        String data = base64.startsWith("data:") && comma >= 0 ? base64.substring(comma + 1) : base64;
        Bitmap bitmap = ImageUtils.bytes2Bitmap(EncodeUtils.base64Decode(data));
        if (bitmap == null) {
            throw new IllegalArgumentException("not an image");
        }
        return bitmap;
    }

    /** Saves the image to the gallery; true when it was written. */
    public static void saveBase64Image(ScopeProvider scope, String base64, ResultCallback<Boolean> callback) {
        Single.fromCallable(() -> ImageUtils.save2Album(decode(base64), Bitmap.CompressFormat.PNG) != null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(scope))
                .subscribe(callback::onResult, e -> callback.onResult(false));
    }

    /** Writes the image to the cache and shares it to WeChat as the bean says (chat or timeline). */
    public static void shareBase64Image(Activity activity, ScopeProvider scope, String base64, WeChatShareBean shareBean,
                                        ResultCallback<Boolean> callback) {
        File file = new File(activity.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
        Single.fromCallable(() -> {
            Bitmap bitmap = decode(base64);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("image not written");
                }
            }
            shareBean.setImgPath(file.getAbsolutePath());
            shareBean.setThumbData(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
                    Math.max(1, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth()), true));
            return shareBean;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(scope))
                .subscribe(bean -> {
                    WeChatShare.shareToWeChat(activity, bean);
                    callback.onResult(true);
                }, e -> callback.onResult(false));
    }
}
