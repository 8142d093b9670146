/*
 * Handles a web page's request to save a base64 image. It first asks for storage write and read
 * permission, and once that is granted it decodes the data, writes it as a PNG into the external
 * pictures directory, adds a copy to the MediaStore image collection and shows the saved path. If
 * the request is denied, the storage permission tip dialog opens instead. The handler never calls
 * the bridge callback function, so the page gets no reply either way.
 */
package com.fendadex.think.mainpage.other.webset;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.think.mainpage.device.DeviceTipDialog;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.think.mainpage.util.Base64BitmapUtil;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImg implements BridgeHandler {
    /**
     * Cast to AppCompatActivity for the permission request and for the dialog, so the context
     * passed in must be an activity of that type.
     */
    private Context mContext;

    public SaveImg(Context context, BridgeWebView webView) {
        this.mContext = context;
    }

    /**
     * 保存本地图片
     */
    @Override
    public void handler(final String data, final CallBackFunction function) {
        LogUtil.logNativeInfo("jsBridge---" + data);
        // The permission request comes first. Decoding and writing happen only inside onNext,
        // which runs on the main thread because of observeOn.
        new RxPermissions((AppCompatActivity) mContext)
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<Permission>() {
                    @Override
                    public void onNext(Permission value) {
                        if (value.granted) {
                            // The file name is the current time in milliseconds with no extension.
                            String save = String.valueOf(System.currentTimeMillis());
                            // For a time value of 12345, the path becomes the pictures directory
                            // followed by a separator and 12345.
                            String dir = StorageUtils.getExternalPicturesDir().getAbsolutePath();
                            String path = dir + File.separator + save;
                            Bitmap bm = Base64BitmapUtil.decodeBase64Image(data);
                            // A null bitmap means the data did not decode. The user sees the
                            // failure toast, and no file or MediaStore entry is created.
                            if (bm == null) {
                                ToastUtils.showShort("图片保存失败,请重试");
                                return;
                            }
                            // try-with-resources closes the stream on every exit.
                            try (FileOutputStream out = new FileOutputStream(path)) {
                                // The quality value 100 has no effect for PNG, because the bitmap
                                // is written losslessly.
                                bm.compress(Bitmap.CompressFormat.PNG, 100, out);

                                // MediaStore stores its own copy under the same title,
                                // separate from the file written above.
                                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bm, save, "");
                                // The toast shows the file path, not the location of the
                                // MediaStore copy.
                                if (mContext instanceof AppCompatActivity) {
                                    ((AppCompatActivity) mContext).runOnUiThread(() -> Toast.makeText(mContext, "图片保存路径为:" + path, Toast.LENGTH_SHORT).show());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.showShort("图片保存失败,请重试");
                            }
                        } else {
                            // When permission is denied, nothing is decoded or saved and only the
                            // storage permission dialog is shown.
                            new DeviceTipDialog(((AppCompatActivity) mContext).getSupportFragmentManager(),
                                    (AppCompatActivity) mContext,
                                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.STORAGE_PERMISSION_DIALOG)).show();
                        }
                    }
                });
    }
}
