/*
 * Serves device-check calls from other modules through the ARouter route /mainpage/deviceimpl.
 * showDeviceDialog inflates the pad or phone hint layout with AsyncLayoutInflater. In its
 * main-thread callback it builds a DeviceHintDialog around the inflated view. The other methods
 * open a DeviceTestDialog or create a DeviceTipDialog directly.
 */
package com.fendadex.think.mainpage.device;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.uber.autodispose.ScopeProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.config.KLConfigs;

@Route(path = "/mainpage/deviceimpl")
public class DeviceViewHelp implements RouterService.IDevice {


    @Override
    public void openDeviceTest(FragmentActivity fa) {
        new DeviceTestDialog(fa).buildAndShow();
    }

    @Override
    public CommonDialog createDeviceDialog(FragmentManager fragmentManager, AppCompatActivity activity, String title, String content) {
        return DeviceTipDialog.create(fragmentManager, activity, title, content);
    }

    @Override
    public void showDeviceDialog(FragmentActivity fa, ScopeProvider callback, boolean debugMode) {
        AsyncLayoutInflater inflater = new AsyncLayoutInflater(fa);
        // Both layouts must contain the name, background and test ids that DeviceHintDialog looks
        // up.
        int layoutId = DeviceUtils2.isPad() ? R.layout.dialog_device_hint : R.layout.dialog_device_hint_phone;
        inflater.inflate(layoutId, null, (view, resid, rootView) -> {
            // The background tap can close the hint only when KLConfigs.isDebug() is true. With
            // debug mode set on the dialog, its test button opens the device test page.
            Dialog dialog = new DeviceHintDialog(fa, view, new DeviceHintOptions(debugMode, callback))
                    .setCancelable(KLConfigs.isDebug()).setDebugMode(true).buildAndShow();
            if (dialog != null)
                dialog.show();
        });
    }


    @Override
    public void init(Context context) {

    }


}
