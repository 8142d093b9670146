/*
 * Builds a centered dialog that cannot be cancelled, for controlling the eye-shield overlay held
 * by the FloatToast singleton of the application. A switch shows or cancels the overlay, and a
 * seek bar sets its background level. Both start from the values saved in AppPrefs and write each
 * change back. The seek bar is enabled only while the switch is on. Dismissal happens through the
 * close icon or through the other clickable view, which also opens a video page through
 * KlzzNavigator.
 */
package com.fendadex.think.mainpage.setting;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.ui.view.SwitchButton;

public final class EyeShieldDialog extends ToastDialogBuilder<EyeShieldDialog> {
    private SeekBar seekBar;
    private SwitchButton switchButton;
    private Application application;
    private View eyeView;

    public EyeShieldDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // The layout is picked by device type, and both layouts must provide the same view ids
        // that are looked up below.
        setContentView(DeviceUtils2.isPad() ? R.layout.dialog_eyeshield : R.layout.dialog_eyeshield_phone);
        setStyle(BaseDialog.DialogFragmentBuilder.DEFAULT_STYLE);
        setGravity(Gravity.CENTER);
        // Because back and outside taps do not close the dialog, the click handlers below are the
        // only way to dismiss it.
        setCancelable(false);
        application = fragmentActivity.getApplication();
        switchButton = findViewById(R.id.sb_switch);
        // The saved state is restored before the listener is attached, so restoring it does not
        // show or cancel the overlay or write to prefs again.
        switchButton.setChecked(AppPrefs.isEyeshield());
        switchButton.setOnCheckedChangeListener(new SwitchButton.SwitchButtonCheckListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean checked) {
                // The level currently on the seek bar is applied on every toggle, so the overlay
                // shows the chosen level as soon as it appears.
                FloatToast.getInstance(application).setBackgroundIndex(seekBar.getProgress());
                LogUtil.logNativeInfo("护眼开关切换:" + checked);
                // The level can be changed only while the shield is on.
                seekBar.setEnabled(checked);
                AppPrefs.setEyeshield(checked);
                if (checked) {
                    PageEvent.trackEventLast(111);
                    FloatToast.getInstance(application).show();
                } else {
                    FloatToast.getInstance(application).cancel();
                }
            }
        });
        seekBar = findViewById(R.id.sb_progress);
        // The level and the enabled state are both restored from prefs, so reopening the dialog
        // shows the last saved configuration.
        seekBar.setProgress(AppPrefs.getEyeshieldLevel());
        seekBar.setEnabled(AppPrefs.isEyeshield());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress step takes effect right away on the overlay and is saved, not only
                // when the drag ends.
                FloatToast.getInstance(application).setBackgroundIndex(progress);
                AppPrefs.setEyeshieldLevel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        eyeView = findViewById(R.id.tv_eye);
        eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the video page is opened.
                dismiss();
                KlzzNavigator.getInstance(getContext())
                        .toCommonVideoWithFlags("https://cdn.eduapp.example/app/pc/web/static/video/eye-exercise.mp4", null, 126, true, false);
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
