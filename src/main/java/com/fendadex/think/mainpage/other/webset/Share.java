/*
 * Turns a JSON request from the web page into a WeChat share. handler parses the common fields
 * into a WeChatShareBean and keeps page_name in mPageName. Type 1 goes to shareImgs, which shares
 * an image from shareImgBase base64 data or from a shareImgUrl download. Any other type goes to
 * shareWeChatUrl, which shares a link with a thumbnail from iconURL or the app icon. Each image
 * path does its file work in cache/share on the io scheduler and shrinks the thumbnail by halving
 * plus JPEG re-encoding. Then, on the main thread, it sets the thumbnail and calls shareWindows.
 * The chains are disposed at the activity's ON_DESTROY.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.think.mainpage.util.WeChatShareUtil;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.wxshare.WeChatShareBean;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Share implements BridgeHandler {
    /**
     * Cast to AppCompatActivity for the AutoDispose scope and for WeChatShareUtil, so it must be
     * an activity of that type.
     */
    private Context mContext;
    //分享的主页面名称
    private String mPageName;

    //分享的缓存根目录 cache/share
    private final String DIR_PATH = Utils.getApp().getCacheDir() + File.separator + "share";
    //可以避免出现在系统相册中的nomedia文件
    private final String NOMEDIA_PATH = DIR_PATH + File.separator + ".nomedia";

    /**
     * Creates cache/share and its empty .nomedia marker once per handler, before any share writes
     * files there. Existing ones are left in place.
     */
    public Share(Context context, BridgeWebView webView) {
        this.mContext = context;

        FileUtils.createOrExistsDir(DIR_PATH);
        FileUtils.createOrExistsFile(NOMEDIA_PATH);
    }


    @Override
    public void handler(final String data, CallBackFunction function) {
        LogUtil.logNativeInfo("jsBridge---" + data);
        try {
            // Malformed JSON is caught below and only logged. No share happens and the callback is
            // not called.
            JSONObject jsonObject = new JSONObject(data);
            // optInt returns 0 when type is missing, so such a request takes the link branch.
            int type = jsonObject.optInt("type");
            // Read later by shareWindows, which may run after an asynchronous chain finishes.
            mPageName = jsonObject.optString("page_name");
            WeChatShareBean weChatShareBean = new WeChatShareBean();
            weChatShareBean.setMainUrl(jsonObject.optString("toURL"));
            weChatShareBean.setTitle(jsonObject.optString("title"));
            weChatShareBean.setDecribe(jsonObject.optString("desc"));
            //类型为1，分享图片到微信分享上
            if (type == 1) {
                String shareImgUrl = jsonObject.optString("shareImgUrl");
                String shareImgBase = null;


                // Base64 data is read only when shareImgUrl is empty, so a URL wins when both are
                // given.
                if (TextUtils.isEmpty(shareImgUrl)) {
                    //获取图片的数据-base64
                    shareImgBase = jsonObject.optString("shareImgBase");
                    if (shareImgBase.contains(",")) {
                        // Drops a data URL prefix: for "data:image/png;base64,AAAA" the second
                        // comma-separated segment, "AAAA", is kept.
                        shareImgBase = shareImgBase.split(",", -1)[1];
                    }
                }
                weChatShareBean.setImgShare(true);
                shareImgs(data, weChatShareBean, shareImgUrl, shareImgBase, function);
            } else {
                //分享链接到微信上
                shareWeChatUrl(data, function, jsonObject, weChatShareBean);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Chooses the image source. It returns silently when both are empty, uses the base64 data when
     * only that is present, and otherwise downloads shareImgUrl.
     */
    private void shareImgs(final String data, final WeChatShareBean shareBean, final String shareImgUrl, String shareImgBase, final CallBackFunction function) {

        //1、#先判断shareImgBase和shareImgUrl有无，shareImgBase为分享图片的base64数据，没有base64基码，看URL

        if (TextUtils.isEmpty(shareImgBase) && TextUtils.isEmpty(shareImgUrl)) {
            //2、两者都为空
            return;
        }

        // Writes the decoded image as a full-size PNG. Its path becomes the shared image, and a
        // separate thumbnail is derived from it.
        if (TextUtils.isEmpty(shareImgUrl) && !TextUtils.isEmpty(shareImgBase)) {

            //执行分享base64的图片到微信上
            Observable.just(shareImgBase).map(base64 -> {
                //图片
                byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                // decodeByteArray returns null for unreadable bytes. The next step then throws,
                // and the error handler tells the user, as it does when the save fails.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // The file name is fixed, so each base64 share overwrites the previous image.
                File localFile = new File(DIR_PATH + File.separator + "weChatShare.png");
                shareBean.setImgPath(localFile.getAbsolutePath());
                qualitySave(bitmap, localFile);
                return localFile;
            }).map(localFile -> {
                //缩略图
                File thumFile = new File(DIR_PATH + File.separator + "weChatThumbnail.jpg");
                //如果图片大小超过15KB要压缩，直到不超过15KB
                if (localFile.exists() && localFile.length() > 15 * 1024) {
                    // The thumbnail file is emptied first. The first pass halves the full image
                    // and writes JPEG quality 40, and later passes halve the thumbnail again until
                    // it is at most 15360 bytes. For example, 1600x1200 becomes 800x600, then
                    // 400x300.
                    FileUtils.delete(thumFile);
                    FileUtils.createOrExistsFile(thumFile);
                    qualityCompress(compress(localFile.getAbsolutePath()), thumFile, 40);
                    while (thumFile.length() > 15 * 1024) {
                        qualityCompress(compress(thumFile.getAbsolutePath()), thumFile, 40);
                    }
                } else {
                    // The PNG is already small enough, so it serves as its own thumbnail.
                    thumFile = localFile;
                }
                return thumFile;

            }).subscribeOn(
                    RxSchedulers.io())
                    .observeOn(
                            RxSchedulers.mainThread()).as(
                    AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(
                                    (AppCompatActivity) mContext, Lifecycle.Event.ON_DESTROY))).subscribe(
                    file -> {
                        // Runs on the main thread. The chosen file is decoded back into a Bitmap
                        // for the bean's thumbnail.
                        shareBean.setThumbData(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        //进行的分享
                        shareWindows(function, shareBean);
                    }, throwable -> {
                        // Any failure in the chain, including a PNG write that qualitySave
                        // rethrows, ends here with a toast and no share.
                        throwable.printStackTrace();
                        ToastUtils.showShort("分享数据异常");
                    });


            return;
        }

        //用Glide下载分享图片
        Observable.just(shareImgUrl).map(s -> {
            // Glide fetches the image at original size and get() blocks. Blocking is allowed
            // because the chain runs on the io scheduler.
            return Glide.with(Utils.getApp()).load(s).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        })
                .map(file -> (File) new ShareImageMapper(shareBean).apply(file)).map(file -> {
            //大于15KB的图片需要重新压缩下
            if (file.exists() && file.length() > 15 * 1024) {
                // Uses the same halving loop as the base64 path, but at JPEG quality 50 into
                // wechat.jpg, stopping once the file is at most 15360 bytes.
                Bitmap bitmap1 = compress(file.getAbsolutePath());
                File file1 = new File(DIR_PATH + File.separator + "wechat.jpg");
                qualityCompress(bitmap1, file1, 50);
                while (file1.length() > 15 * 1024) {
                    qualityCompress(compress(file1.getAbsolutePath()), file1, 50);
                }
                return file1;
            }
            return file;
        }).subscribeOn(
                RxSchedulers.io())
                .observeOn(
                        RxSchedulers.mainThread()).as(
                AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                                (AppCompatActivity) mContext, Lifecycle.Event.ON_DESTROY))).subscribe(
                file -> {
                    if (file == null) {
                        // With no file, the launcher icon becomes the thumbnail and the share
                        // still goes ahead.
                        shareBean.setThumbData(BitmapFactory.decodeResource(Utils.getApp().getResources(), R.mipmap.ic_launcher));
                        if (shareWindows(function, shareBean)) {
                            return;
                        }
                        return;
                    }
                    //压缩图片质量
                    if (file.length() > 32 * 1024) {
                        // Re-encodes once more at JPEG quality 10 through the two-argument
                        // qualityCompress before decoding the thumbnail.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        File f = new File(DIR_PATH + File.separator + "wechat.jpg");

                        FileUtils.createOrExistsFile(f);
                        qualityCompress(bitmap, f);
                        shareBean.setThumbData(BitmapFactory.decodeFile(f.getAbsolutePath()));

                        shareWindows(function, shareBean);
                    } else {
                        shareBean.setThumbData(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        shareWindows(function, shareBean);
                    }

                }, throwable -> {
                    // A download or compression error only shows a toast. The link path, by
                    // contrast, falls back to the app icon.
                    throwable.printStackTrace();
                    ToastUtils.showShort("分享的shareImgUrl图片数据异常");
                });


    }


    /**
     * Shares a link. The thumbnail comes from iconURL, or from the launcher icon when iconURL is
     * empty; in that case the share is sent directly, without an Rx chain.
     */
    private void shareWeChatUrl(String data, final CallBackFunction function, JSONObject jsonObject, final WeChatShareBean shareBean) {

        //分享的封面icon
        final String iconUrl = jsonObject.optString("iconURL");
        if (TextUtils.isEmpty(iconUrl)) {
            //默认使用应用图标
            shareBean.setThumbData(BitmapFactory.decodeResource(Utils.getApp().getResources(), R.mipmap.ic_launcher));
            if (shareWindows(function, shareBean)) {
                return;

            }

        } else {

            Observable.just(iconUrl).map(url -> {

                // Downloads iconURL through Glide, blocking on get() while on the io scheduler.
                return Glide.with(Utils.getApp()).downloadOnly().load(url).submit().get();
            }).map(file -> {
                //大于21KB的图片要压缩
                if (file.exists() && file.length() > 21 * 1024) {
                    // For icons over 21504 bytes, one halving is written at JPEG quality 90.
                    // Further halvings at quality 50 follow until the file is at most 21504 bytes.
                    Bitmap bitmap = compress(file.getAbsolutePath());
                    File file1 = new File(DIR_PATH + File.separator + "weChatUrlShareIcon.jpg");
                    qualityCompress(bitmap, file1, 90);
                    while (file1.length() > 21 * 1024) {
                        qualityCompress(compress(file1.getAbsolutePath()), file1, 50);
                    }
                    return file1;
                }
                return file;
            })
                    .subscribeOn(
                            RxSchedulers.io())
                    .observeOn(
                            RxSchedulers.mainThread()).as(
                    AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(
                                    (AppCompatActivity) mContext, Lifecycle.Event.ON_DESTROY))).subscribe(
                    file -> {
                        if (file == null) {
                            shareBean.setThumbData(BitmapFactory.decodeResource(Utils.getApp().getResources(), R.mipmap.ic_launcher));
                            if (shareWindows(function, shareBean)) {
                                return;

                            }
                            return;
                        }
                        if (file.length() > 21 * 1024) {
                            //最后的图片加一个压缩图片大小
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            File f = new File(DIR_PATH + File.separator + "weChatUrlShareIcon.jpg");
                            FileUtils.createOrExistsFile(f);
                            // Re-encodes once more at quality 10 into the same icon file before it
                            // is used as the thumbnail.
                            qualityCompress(bitmap, f);
                            shareBean.setThumbData(BitmapFactory.decodeFile(f.getAbsolutePath()));
                            shareWindows(function, shareBean);
                        } else {
                            shareBean.setThumbData(BitmapFactory.decodeFile(file.getAbsolutePath()));
                            shareWindows(function, shareBean);
                        }

                    }, throwable -> {
                        throwable.printStackTrace();
                        // A failed download or compression still shares the link, with the
                        // launcher icon as thumbnail.
                        shareBean.setThumbData(BitmapFactory.decodeResource(Utils.getApp().getResources(), R.mipmap.ic_launcher));
                        shareWindows(function, shareBean);
                    });


        }


    }

    /**
     * The single path to WeChatShareUtil. It passes the page name saved by handler and always
     * returns false.
     */
    private boolean shareWindows(CallBackFunction function, WeChatShareBean shareBean) {
        WeChatShareUtil.shareToWeChat((AppCompatActivity) mContext, mPageName, shareBean, function);
        return false;
    }

    /**
     * Encodes into memory first, then overwrites freeFile. Write errors are only logged, so the
     * caller reads whatever the file then holds.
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

    private void qualityCompress(Bitmap bitmap, File freeFile) {
        // Quality 10 is the default, used for the last re-encode of a large thumbnail.
        qualityCompress(bitmap, freeFile, 10);
    }

    /**
     * Unlike qualityCompress, it rethrows write errors, so the Rx chain fails and its error
     * handler runs.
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
     * Encodes to PNG bytes. When needRecycle is true, bmp is recycled after encoding, so the
     * caller must not use it afterwards.
     */
    private byte[] bmpToByteArray(Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Decodes the file at path and halves each side with filtering. For example, 1200x800 becomes
     * 600x400, a quarter of the pixels. Callers must write the file before calling.
     */
    private Bitmap compress(String path) {
        Bitmap originImage = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.setScale(0.5f, 0.5f);
        return Bitmap.createBitmap(originImage, 0, 0, originImage.getWidth(), originImage.getHeight(), matrix, true);
    }


}
