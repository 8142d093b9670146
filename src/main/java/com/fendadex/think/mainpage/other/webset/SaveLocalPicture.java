/*
 * Puts storage permission in front of a save-picture request from the page. Once the combined
 * write and read request is granted, the raw data goes unchanged to WebActivity.dispatchMessage,
 * which does the rest. If the request is denied, the storage permission tip dialog is shown. The
 * bridge callback is never called.
 */
package com.fendadex.think.mainpage.other.webset;

import android.Manifest;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.think.mainpage.device.DeviceTipDialog;
import com.fendadex.think.mainpage.other.WebActivity;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.obberen.pad.function.log.LogUtil;

/**
 * 保存图片到相册的js桥，获取存储权限后把数据交给WebActivity处理
 */
public class SaveLocalPicture implements BridgeHandler {

    /**
     * Cast to AppCompatActivity for RxPermissions and the dialog, so it must be an activity of
     * that type.
     */
    private final Context mContext;

    public SaveLocalPicture(Context context, BridgeWebView webView) {
        this.mContext = context;
    }

    @Override
    public void handler(final String data, CallBackFunction function) {
        LogUtil.logNativeInfo("jsBridge---" + data);
        new RxPermissions((AppCompatActivity) mContext)
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<Permission>() {
                    @Override
                    public void onNext(Permission value) {
                        if (value.granted) {
                            // If the context is not a WebActivity, a granted request does nothing
                            // and the user is told nothing.
                            if (mContext instanceof WebActivity) {
                                ((WebActivity) mContext).dispatchMessage(data);
                            }
                        } else {
                            // The data is dropped here, so the page has to send it again after the
                            // user grants permission.
                            new DeviceTipDialog(((AppCompatActivity) mContext).getSupportFragmentManager(),
                                    (AppCompatActivity) mContext,
                                    new DeviceTipDialog.DialogConfig(DeviceTipDialog.STORAGE_PERMISSION_DIALOG)).show();
                        }
                    }
                });

    }
}
