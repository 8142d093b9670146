/*
 * Shows a guide layer with a single help button, which closes the layer through notifyHost and
 * records the guide against the current login.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LittleTeacherGuideView extends BaseLayer {

    @SensorsDataInstrumented
    private void onHelpClick(View view) {
        // notifyHost runs before the uid is stored, and the click is reported to Sensors last.
        notifyHost();
        //保存登录的uid
        AppPrefs.setGuideLittleTeacherCourseware(RouterServices.getLoginService().getUid());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    @Override
    protected View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_little_teacher_guide, null);
        view.findViewById(R.id.btn_video_help).setOnClickListener(this::onHelpClick);
        return view;
    }
}
