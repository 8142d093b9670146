/*
 * Saves a Base64 image sent as JSON from a web page into the device's picture folder and reports
 * loading state and messages through one LiveData of LiveDataKey items. saveImage runs the work on
 * the UI thread after a 200 ms delay, drops overlapping calls with isSaving, and writes the PNG
 * through saveBitmap. getResultLiveData creates the LiveData and must be called before postLoading
 * or postMessage, which dereference it.
 */
package com.fendadex.obberen.pad.view_model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.FileUtils;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.MediaPathUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class WebActivityViewModel extends LoadingViewModel {

    protected MutableLiveData<LiveDataKey> resultLiveData;
    /**
     * True from the moment saveImage accepts a call until its delayed task finishes; every exit
     * path of that task resets it.
     */
    private boolean isSaving = false;
    private final String shareDir = Utils.getApp().getCacheDir() + File.separator + "share";
    private final String noMediaPath = shareDir + File.separator + ".nomedia";

    public WebActivityViewModel() {}

    /**
     * 保存一个Bitmap到文件
     *
     * @param bmp bitmap
     * @param file 文件
     * @return True:成功 False:失败
     */
    private boolean saveBitmap(Bitmap bmp, File file) {
        // Encodes the whole PNG into memory, then writes it in one call; finally closes the stream
        // even if writing throws, and any exception, including a failed open, returns false.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveImage(final String json) {
        if (isSaving) {
            return;
        }
        isSaving = true;
        // Runs on the main thread after 200 ms, so decoding and file writing happen on the UI
        // thread.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // 保存图片 start
                postLoading(true);
                // Exceptions such as malformed JSON end loading here without posting a message.
                try {
                    String baseImageStr = JsonUtils.getString(JsonUtils.parseJsonObject(json), "imgURL");
                    if (StringUtils.isEmpty(baseImageStr)) {
                        isSaving = false;
                        postLoading(false);
                        postMessage("保存图片失败");
                        return;
                    }
                    // Drops a data-URI header, e.g. "data:image/png;base64,AAAA" becomes "AAAA".
                    if (baseImageStr.contains(",")) {
                        baseImageStr = baseImageStr.split(",")[1];
                    }
                    // 去除图片头标志
                    byte[] decodedString = Base64.decode(baseImageStr, Base64.DEFAULT);
                    Bitmap decodedByte =
                            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    // decodeByteArray returns null when the bytes are not a decodable image.
                    if (decodedByte == null) {
                        isSaving = false;
                        postLoading(false);
                        postMessage("保存图片失败");
                        return;
                    }
                    // Falls back from external storage to external app data to internal app data;
                    // used only when the media folder path is empty.
                    String publicPath = PathUtils.getExternalStoragePath();
                    if (StringUtils.isEmpty(publicPath)) {
                        publicPath = PathUtils.getExternalAppDataPath();
                        if (StringUtils.isEmpty(publicPath)) {
                            publicPath = PathUtils.getInternalAppDataPath();
                        }
                    }
                    String picPath = MediaPathUtils.getImageFolderPath(Utils.getApp());
                    if (StringUtils.isEmpty(picPath)) {
                        picPath =
                                publicPath + File.separator + "DCIM" + File.separator + "SaveImages";
                    }
                    // File name is image_ plus the current time string and .png.
                    picPath = picPath + File.separator + "image_" + DateUtils.getNowString() + ".png";
                    if (FileUtils.createOrExistsFile(picPath)) {
                        File file = new File(picPath);
                        if (saveBitmap(decodedByte, file)) {
                            // The media-scan broadcast makes the gallery list the file; without an
                            // app instance no message is posted, but state is still reset below.
                            if (Utils.getApp() != null) {
                                // 插入媒体查询
                                Uri picUri = Uri.fromFile(file);
                                Intent intent =
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, picUri);
                                Utils.getApp().sendBroadcast(intent);
                                postMessage("成功保存图片到相册");
                            }
                        } else {
                            postMessage("保存图片失败");
                        }
                    } else {
                        postMessage("保存图片失败");
                    }
                    isSaving = false;
                    postLoading(false);
                } catch (Exception ignore) {
                    isSaving = false;
                    postLoading(false);
                }
                // 保存图片 end
            }
        }, 200);
    }

    /**
     * Key 0 carries the boolean loading flag and key 1 carries message text; setValue requires the
     * main thread.
     */
    public void postLoading(boolean loading) {
        LiveDataKey key = new LiveDataKey();
        key.setKey(0).setValue(loading);
        resultLiveData.setValue(key);
    }

    public void postMessage(String msg) {
        LiveDataKey key = new LiveDataKey();
        key.setKey(1).setValue(msg);
        resultLiveData.setValue(key);
    }
    public MutableLiveData<LiveDataKey> getResultLiveData(){
        // Created on first call; until then postLoading and postMessage have nothing to post to.
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
        }
        return resultLiveData;
    }
}
