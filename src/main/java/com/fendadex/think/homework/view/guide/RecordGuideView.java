/*
 * Runs a step-by-step overlay guide for the recording screen. Each click on the overlay hides one
 * step's views, shows the next step's views and plays a matching audio clip. The last step offers
 * replay and OK buttons. createView inflates the phone or pad layout, binds every view field and
 * shows the first step, so the show methods must not run before it. step is the shared cursor:
 * nextStep advances it and reset rewinds it. schoolLevel chooses between the pre_ and primary_
 * clips, and level 0 also uses the preschool set of views.
 */
package com.fendadex.think.homework.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.fendadex.obberen.pad.util.audio.SoundMediaPlayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RecordGuideView extends BaseLayer implements View.OnClickListener {

    ImageView recordTips;
    View recordView;
    ImageView recordTipsPreschool;
    View recordViewPreschool;
    ImageView thumb;
    ImageView deviceInfo;
    ImageView deviceInfoTips;
    View littleTeacherLayaTips;
    View layaView, centerContentView, previewTips;
    View recordEnd, recordEndTips, recordEndPreschool, recordEndTipsPreschool;
    View guidePreview, devicePreviewTips, avatar, avatarTips;
    Button btnReplay, btnOk;

    /**
     * Cursor into the guide sequence. It starts at 1 because createView already shows step 1.
     * nextStep reads it and then increments it, so after five advances it is 6. From then on,
     * clicks only keep incrementing it, because no case matches.
     */
    int step = 1;
    /**
     * Fixed at construction. 0 selects the preschool branch everywhere and any other value selects
     * the primary branch, except in showRecordEndGuide, which tests for 1 explicitly.
     */
    int schoolLevel;

    public RecordGuideView(int level) {
        this.schoolLevel = level;
    }

    private void reset() {
        // Hides the replay and OK buttons and shows step 1 again. The other step views need no
        // hiding, because each was hidden by its own transition. Both calls play a clip, so the
        // guide_6 clip starts before the guide_1 clip.
        showReplayGuide(false);
        showRecordGuide(true);
        // Rewinding to 1 makes the next overlay click run case 1 again.
        step = 1;
    }

    private void nextStep() {
        // Each case hides the current step's views and shows the next one. For example, with step
        // 3 it hides the preview step, shows the record-end step, and leaves step at 4.
        switch (step) {
            case 1:
                showRecordGuide(false);
                showDeviceInfoGuide(true);
                break;
            case 2:
                showDeviceInfoGuide(false);
                showPreviewGuide(true);
                break;
            case 3:
                showPreviewGuide(false);
                showRecordEndGuide(true);
                break;
            case 4:
                showRecordEndGuide(false);
                showAvatarGuide(true);
                break;
            case 5:
                showAvatarGuide(false);
                showReplayGuide(true);
                break;
        }
        step++;
    }

    /**
     * The clip plays whether show is true or false, so a transition plays the outgoing step's clip
     * and then the incoming one. The same holds for every show method below.
     */
    private void showRecordGuide(boolean show) {

        // The preschool views are touched only when the layout supplied them, because findViewById
        // returns null for ids missing from the inflated layout. recordViewPreschool is assumed
        // present whenever recordTipsPreschool is.
        if (schoolLevel == 0) {
            if (recordTipsPreschool != null) {
                recordTipsPreschool.setVisibility(show ? View.VISIBLE : View.GONE);
                recordViewPreschool.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.pre_guide_1, "", null);
        } else {
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.primary_guide_1, "", null);
        }


        // These common views are toggled for every level, so both layouts must contain them.
        recordTips.setVisibility(show ? View.VISIBLE : View.GONE);
        recordView.setVisibility(show ? View.VISIBLE : View.GONE);
        thumb.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showDeviceInfoGuide(boolean show) {
        if (schoolLevel == 0) {
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.pre_guide_2, "", null);
        } else {
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.primary_guide_2, "", null);
        }

        deviceInfo.setVisibility(show ? View.VISIBLE : View.GONE);
        deviceInfoTips.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showPreviewGuide(boolean show) {
        // Backgrounds are set on every call before the visibility changes. When hiding, the main
        // image becomes INVISIBLE and keeps its layout space, while the tip is removed with GONE.
        if (schoolLevel == 0) {
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.pre_guide_3, "", null);
            littleTeacherLayaTips.setBackgroundResource(R.drawable.ic_little_teacher_guide_laya_tips);
            layaView.setBackgroundResource(R.drawable.ic_little_teacher_guide_laya);
            layaView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            littleTeacherLayaTips.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.primary_guide_3, "", null);
            previewTips.setBackgroundResource(R.drawable.ic_little_teacher_guide_primary_school_preview_tips);
            centerContentView.setBackgroundResource(R.drawable.ic_little_teacher_guide_primary_school_preview);
            centerContentView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            previewTips.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    private void showRecordEndGuide(boolean show) {
        // The shared record-end views appear on a pad for any level, and on a phone only when
        // schoolLevel is 1. Level 0 also uses the preschool pair when it is present.
        if (DeviceUtils2.isPad() || schoolLevel == 1) {
            recordEnd.setVisibility(show ? View.VISIBLE : View.GONE);
            recordEndTips.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (schoolLevel == 0) {
            if (recordEndPreschool != null) {
                recordEndPreschool.setVisibility(show ? View.VISIBLE : View.GONE);
                recordEndTipsPreschool.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.pre_guide_4, "", null);
        } else {
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.primary_guide_4, "", null);
        }

        // thumb is shown in step 1 and hidden when step 1 ends, so it reappears here for the
        // record-end step.
        thumb.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showAvatarGuide(boolean show) {
        // Level 0 highlights the preview area and other levels highlight the avatar. Hiding uses
        // INVISIBLE for the highlighted view and GONE for its tip.
        if (schoolLevel == 0) {
            guidePreview.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            devicePreviewTips.setVisibility(show ? View.VISIBLE : View.GONE);

            SoundMediaPlayer.getInstance().playRawEffect(R.raw.pre_guide_5, "", null);
        } else {
            avatar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            avatarTips.setVisibility(show ? View.VISIBLE : View.GONE);

            SoundMediaPlayer.getInstance().playRawEffect(R.raw.primary_guide_5, "", null);
        }

    }

    private void showReplayGuide(boolean show) {
        // The buttons become visible only in this final step, and reset hides them again.
        btnReplay.setVisibility(show ? View.VISIBLE : View.GONE);
        btnOk.setVisibility(show ? View.VISIBLE : View.GONE);

        if (schoolLevel == 0) {
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.pre_guide_6, "", null);
        } else {
            SoundMediaPlayer.getInstance().playRawEffect(R.raw.primary_guide_6, "", null);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    @Override
    protected View createView(Context context) {
        // The phone layout is the default, and the pad layout replaces it when
        // DeviceUtils2.isPad() is true. Because the layouts differ, some lookups are null-checked
        // in the show methods.
        int layoutId = R.layout.layout_little_teacher_record_guide_phone;
        if (DeviceUtils2.isPad()) {
            layoutId = R.layout.layout_little_teacher_record_guide;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        view.findViewById(R.id.btn_skip).setOnClickListener(this);

        recordTips = view.findViewById(R.id.iv_guide_record_tips);
        recordView = view.findViewById(R.id.view_record);
        recordTipsPreschool = view.findViewById(R.id.iv_guide_record_tips_preschool);
        recordViewPreschool = view.findViewById(R.id.view_record_preschool);

        thumb = view.findViewById(R.id.iv_thumb);

        deviceInfo = view.findViewById(R.id.iv_guide_device_info);
        deviceInfoTips = view.findViewById(R.id.iv_guide_device_info_tips);

        layaView = view.findViewById(R.id.laya);
        littleTeacherLayaTips = view.findViewById(R.id.iv_little_teacher_guide_laya);
        centerContentView = view.findViewById(R.id.centerContentViewHolder);
        previewTips = view.findViewById(R.id.iv_little_teacher_guide_preview_tips);

        recordEnd = view.findViewById(R.id.view_record_end);
        recordEndTips = view.findViewById(R.id.iv_guide_record_end_tips);
        recordEndPreschool = view.findViewById(R.id.view_record_end_preschool);
        recordEndTipsPreschool = view.findViewById(R.id.iv_guide_record_end_tips_preshcool);

        guidePreview = view.findViewById(R.id.guide_preview);
        devicePreviewTips = view.findViewById(R.id.iv_guide_device_preview_tips);

        avatar = view.findViewById(R.id.iv_avatar);
        avatarTips = view.findViewById(R.id.iv_avatar_tips);

        btnReplay = view.findViewById(R.id.btn_replay);
        btnReplay.setOnClickListener(this);

        btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);

        // Step 1 is shown during creation, which matches step's initial value of 1, and its clip
        // plays here.
        showRecordGuide(true);
        // Clicks that reach the root view fall to onClick's default branch and advance the guide.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Skip and OK both mark the guide done for the current uid and notify the host, so either
        // one ends the guide.
        if (id == R.id.btn_skip) {
            AppPrefs.setGuideLittleTeacherRecord(RouterServices.getLoginService().getUid());
            notifyHost();
        } else if (id == R.id.btn_replay) {
            reset();
        } else if (id == R.id.btn_ok) {
            AppPrefs.setGuideLittleTeacherRecord(RouterServices.getLoginService().getUid());
            notifyHost();
        } else {
            // Any click other than the three buttons advances the guide by one step.
            LogUtil.logNativeInfo("点击引导");
            nextStep();
        }
        // Reported to analytics after whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
