/*
 * Shows a full-screen hint that greets the signed-in user by name and asks them to run a device
 * check. A background tap closes it only when it is cancelable. The test button opens the device
 * test page in debug mode, or otherwise a DeviceTestDialog with this dialog's cancelable setting,
 * and then closes the hint.
 */
package com.fendadex.think.mainpage.device;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;

public class DeviceHintDialog extends ToastDialogBuilder<DeviceHintDialog> {

    /**
     * Read when the test button is clicked, not at construction, so setDebugMode can be called any
     * time before the tap.
     */
    private boolean debugMode;


    public DeviceHintDialog(FragmentActivity activity, View contentView, HintDialogListener listener) {
        super(activity);
        setCustomView2(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.CENTER);

        // The name is read once here, so the greeting keeps this value while the dialog stays
        // open.
        String userName = UserInfoManager.getMyInfo().getName();

        ((TextView) findViewById(R.id.name)).setText("嗨！" + userName + " 为了保证宝贝的\n上课质量，请进行设备检测哦！");

        findViewById(R.id.background).setOnClickListener(view -> {
            if (isCancelable())
                dismiss();
        });

        findViewById(R.id.test).setOnClickListener(view -> {
            // In debug mode the button tracks an event and opens the device test page instead of
            // the device test dialog.
            if (debugMode) {
                EventTracker3.track(39);
                KlzzNavigator.getInstance(getContext()).toDeviceTest();
            } else {
                DeviceTestDialog dialog = new DeviceTestDialog(activity);
                dialog.setCancelable(isCancelable());//根据相同的cancelable
                dialog.buildAndShow();
            }
            dismiss();
        });
    }

    /**
     * Returns this so it chains with the builder's other setters before buildAndShow.
     */
    public DeviceHintDialog setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }


}
