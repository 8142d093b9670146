/*
 * Shows a dialog with the current account's label, its level stage and three remaining course
 * counts, all taken from a CourseRemind. The constructor sets the layout and the animation, and
 * hooks a show listener that registers the dialog with EventBus. buildAndShow fills the text views
 * and adds a dismiss listener that unregisters the same dialog, so each registration is paired
 * with an unregister. The text views are bound in setCustomView2, and they must already be set
 * when fillUserInfo runs after super.buildAndShow.
 */
package com.fendadex.think.mainpage.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.BaseDialogFragment;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.bean.request.CourseRemind;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EnglishHourDialog extends BaseDialogFragment.DialogFragmentBuilder<EnglishHourDialog> implements View.OnClickListener {

    /**
     * May be null, in which case fillUserInfo leaves every text view as the layout set it.
     */
    private CourseRemind remind;
    private FragmentActivity activity2;

    TextView userPhoneView;
    TextView levelView;
    TextView mainCourseTimeView;
    TextView trainCourseTimeView;
    TextView specialCourseTimeView;
    TextView specialCourseTimeTwinView;

    ImageView closeButton;

    public EnglishHourDialog(FragmentActivity activity, CourseRemind remind) {
        super(activity);
        this.activity2 = activity;
        this.remind = remind;
        DeviceUtils2.prepare();
        setContentView(R.layout.dialog_english_hour);
        setAnimStyle(R.style.TopSlowDownAnimStyle);
        addOnShowListener((d) -> onDialogReady(d));
    }

    private void onDialogReady(BaseDialog d) {
        EventBus.getInstance().register(getDialog());
    }

    @Override
    public EnglishHourDialog setCustomView2(@NonNull View customView) {
        EnglishHourDialog superView = super.setCustomView2(customView);
        userPhoneView = findViewById(R.id.tv_user_phone);
        levelView = findViewById(R.id.tv_level);
        mainCourseTimeView = findViewById(R.id.tv_main_course_time);

        trainCourseTimeView = findViewById(R.id.tv_train_course_time);
        specialCourseTimeView = findViewById(R.id.tv_special_course_time);
        specialCourseTimeTwinView = findViewById(R.id.tv_special_course_time);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        return superView;
    }

    private void fillUserInfo() {
        if (remind != null) {
            // A null user or level stage shows as empty text rather than "null", and the account
            // label keeps its prefix either way.
            userPhoneView.setText("当前账号: " + (remind.getUser() == null ? "" : remind.getUser()));
            levelView.setText(remind.getLevelStage() == null ? "" : remind.getLevelStage());
            // Each remaining count becomes text by concatenation with an empty string, so a count
            // of 5 shows as "5".
            mainCourseTimeView.setText(remind.getMainRemain() + "");
            trainCourseTimeView.setText(remind.getCampRemain() + "");
            specialCourseTimeView.setText(remind.getIntensiveRemain() + "");
        }
    }

    @Override
    public BaseDialog buildAndShow() {
        BaseDialog baseDialog = super.buildAndShow();
        fillUserInfo();

        baseDialog.addOnDismissListener(d -> {
            EventBus.getInstance().unregister(getDialog());
        });

        return baseDialog;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the close icon dismisses the dialog, but every clicked view is still passed to the
        // tracking helper.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
