/*
 * Shows an introduction or evaluation card with a cover image, a title, a subtitle, a play button
 * and two fixed action buttons. createView inflates the layout and fixes the button texts. bind
 * loads the cover, picks the subtitle source and button visibility from the bean type, and routes
 * all three clickable views through onButtonClick. onButtonClick opens the video directly, or
 * hands the left and right buttons to dispatchClick with codes 2 and 3.
 */
package com.fendadex.think.mainpage.introduction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.bean.CourseAdapterEvaluationBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CourseEvaluationViewHolder extends BaseCourseViewHolder<CourseAdapterEvaluationBean> {

    //视频封面图
    private ImageView cover;
    private ImageView playButton;
    //课程标题
    private TextView title;
    private TextView subtitle;
    private TextView btnLeft;
    private TextView btnRight;

    private View itemView;


    public CourseEvaluationViewHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View createView() {
        itemView = inflateItem(R.layout.item_select_course_intr);
        cover = itemView.findViewById(R.id.iv_cover);
        playButton = itemView.findViewById(R.id.iv_intr_play);
        title = itemView.findViewById(R.id.tv_intr_title);
        subtitle = itemView.findViewById(R.id.tv_intr_subtitle);
        btnLeft = itemView.findViewById(R.id.bnt_intr_left);
        btnRight = itemView.findViewById(R.id.bnt_intr_right);
        {
            //注意，这里是固定的
            btnLeft.setText(R.string.bnt_item_evaluation);
            btnLeft.setBackgroundResource(R.drawable.btn_yellow_little);
            btnRight.setText(R.string.bnt_item_preview);
            btnRight.setBackgroundResource(R.drawable.btn_green_little);
        }
        return itemView;

    }

    @Override
    public void bind(CourseAdapterEvaluationBean bean) {
        //封面图
        Glide.with(cover).load(bean.getCoverUrl()).into(cover);

        title.setText(bean.getTitle());

        // Type 2 hides both buttons and uses the video introduction as the subtitle. Every other
        // type shows the buttons and the regular subtitle. The play button stays clickable for
        // every type.
        if (bean.getType() == 2) {
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
            subtitle.setText(bean.getVideoIntroduction());
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            subtitle.setText(bean.getSubtitle());
        }

        // A new lambda is created on each bind, so the listener always uses the bean of the last
        // bind.
        View.OnClickListener onClickListener = v -> onButtonClick(bean, v);
        playButton.setOnClickListener(onClickListener);
        btnLeft.setOnClickListener(onClickListener);
        btnRight.setOnClickListener(onClickListener);

    }

    @SensorsDataInstrumented
    private void onButtonClick(CourseAdapterEvaluationBean bean, View v) {
        int id = v.getId();
        if (id == R.id.iv_intr_play) {
            // The fourth argument is 32 when the user's pay status is 0 and 0 for any other
            // status.
            KlzzNavigator.getInstance(getContext()).toCommonVideoWithFlags(bean.getVideoUrl(), bean.getCoverUrl(), UserInfoManager.getMyInfo().getPayStatus() == 0 ? 32 : 0, true, false);
        } else if (id == R.id.bnt_intr_left) {
            //评估
            dispatchClick(v, CourseAdapterType.EVALUATION, bean, 2);
        } else if (id == R.id.bnt_intr_right) {
            UserInfoManager.getMyInfo().getPayStatus();
            dispatchClick(v, CourseAdapterType.EVALUATION, bean, 3);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
