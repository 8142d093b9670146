/*
 * Gives page JavaScript a share method through @JavascriptInterface that shares a base64 image to
 * WeChat. The data URL prefix is stripped and the image is written as a full-size PNG in
 * cache/share. A JPEG thumbnail is then shrunk to at most 17408 bytes. On the main thread, the
 * thumbnail is set on a WeChatShareBean, which goes to WeChatShareUtil with an empty page name and
 * a null callback. The steps follow the base64 path of Share, with a 0.4 scale and a 17 KB limit.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.mainpage.util.WeChatShareUtil;
import com.fendadex.obberen.pad.wxshare.WeChatShareBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享的js接口
 */
public class ShareInterface {

    /**
     * Cast to AppCompatActivity when the share is sent, so it must be an activity of that type.
     */
    private Context mContext;

    private final String DIR_PATH = Utils.getApp().getCacheDir() + File.separator + "share";
    private final String NOMEDIA_PATH = DIR_PATH + File.separator + ".nomedia";

    /**
     * The directories are not created here; share ensures they exist on each call.
     */
    public ShareInterface(Context context) {
        this.mContext = context;
    }

    /**
     * 把base64图片分享到微信上
     */
    @JavascriptInterface
    public void share(final String data) {

        // Null or empty data is ignored, and no message is shown.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String mData = data;
        // Keeps the second comma-separated segment. For example, "data:image/png;base64,AAAA"
        // yields "AAAA".
        if (data.contains(",")) {
            mData = data.split(",", -1)[1];
        }


        // Ensures cache/share and its .nomedia marker exist before this call writes any file
        // there.
        FileUtils.createOrExistsDir(DIR_PATH);
        FileUtils.createOrExistsFile(NOMEDIA_PATH);

        //获取图片的数据
        final WeChatShareBean weChatShareBean = new WeChatShareBean();
        weChatShareBean.setImgShare(true);

        // JavaScript interface calls arrive on a WebView background thread. The decoding and file
        // work moves to io, and sharing happens on main.
        Observable.just(mData).map(base64 -> {
            //图片
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // The file name is fixed, so each call overwrites the previous image and thumbnail.
            File localFile = new File(DIR_PATH + File.separator + "weChatShare.png");
            weChatShareBean.setImgPath(localFile.getAbsolutePath());
            qualitySave(bitmap, localFile);
            return localFile;
        }).map(localFile -> {
            //缩略图
            File thumFile = new File(DIR_PATH + File.separator + "weChatThumbnail.jpg");
            //如果图片大小超过17KB要压缩，直到不超过17KB
            if (localFile.exists() && localFile.length() > 17 * 1024) {
                FileUtils.delete(thumFile);
                FileUtils.createOrExistsFile(thumFile);
                // Each pass scales by 0.4 and writes JPEG quality 40, repeating until the
                // thumbnail is at most 17408 bytes.
                qualityCompress(compress(localFile.getAbsolutePath()), thumFile, 40);
                while (thumFile.length() > 17 * 1024) {
                    qualityCompress(compress(thumFile.getAbsolutePath()), thumFile, 40);
                }
            } else {
                // An image of 17408 bytes or less becomes its own thumbnail.
                thumFile = localFile;
            }
            return thumFile;

        }).subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(file -> {
                    weChatShareBean.setThumbData(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    //进行的分享
                    WeChatShareUtil.shareToWeChat((AppCompatActivity) mContext, "", weChatShareBean, null);
                }, throwable -> {
                    // A failed save of the image stops the share, and the user is told.
                    throwable.printStackTrace();
                    ToastUtils.showShort("分享数据异常");
                });

    }

    /**
     * Rethrows, so a failed write reaches the error handler and no share is sent.
     */
    private void qualitySave(Bitmap bitmap, File freeFile) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //保存为PNG
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            FileOutputStream fos = new FileOutputStream(freeFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Write errors are only logged, and the file keeps whatever content it then has.
     */
    private void qualityCompress(Bitmap bitmap, File freeFile, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        try {
            FileOutputStream fos = new FileOutputStream(freeFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales each side by 0.4 with filtering. For example, 1000x500 becomes 400x200, which is 16%
     * of the pixels.
     */
    private Bitmap compress(String path) {
        Bitmap originImage = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.setScale(0.4f, 0.4f);
        return Bitmap.createBitmap(originImage, 0, 0, originImage.getWidth(), originImage.getHeight(), matrix, true);
    }

}
