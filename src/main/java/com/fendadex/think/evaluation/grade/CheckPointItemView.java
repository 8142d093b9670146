/*
 * Shows one checkpoint row of a grading report: a title, the total and correct question counts, an
 * optional improvement marker, an icon, and a horizontal bar whose filled part is the share of
 * correct answers. initView inflates the row and registers a one-shot layout listener, and setData
 * stores the counts and fills in the texts. The listener reads trueCount and allCount at the first
 * global layout, so setData must run before that layout for the bar to match the data.
 */
package com.fendadex.think.evaluation.grade;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class CheckPointItemView extends FrameLayout {
    /**
     * Counts copied from the bound level by setData; the layout listener divides trueCount by
     * allCount to size the filled bar.
     */
    private int trueCount, allCount;
    private TextView tvTitle;

    //需要提升
    private TextView tvImprove;

    //题目总数
    private TextView tvAllCount;

    //正确题目数量
    private TextView tvTrueCount;
    //icon
    private ImageView ivIcon;

    //背景
    private EasyTextView pvBg;

    //前景信息
    private EasyTextView pvFore;

    public CheckPointItemView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CheckPointItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckPointItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CheckPointItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with attachToRoot false and then added by hand, so the row layout becomes the
        // single child of this FrameLayout.
        View content = LayoutInflater.from(context).inflate(R.layout.grading_report_checkpoint_item, this, false);
        addView(content);
        ivIcon = content.findViewById(R.id.iv_checkpoint_icon);
        tvTitle = content.findViewById(R.id.tv_checkpoint_title);
        tvImprove = content.findViewById(R.id.tv_checkpoint_need_improve);
        tvAllCount = content.findViewById(R.id.tv_checkpoint_count);
        tvTrueCount = content.findViewById(R.id.tv_true_count);
        pvBg = content.findViewById(R.id.progress_bg_checkpoint);
        // Runs once, after the background has a real width; before the first layout getWidth
        // returns 0. It is registered before pvFore is looked up, which works because the callback
        // only runs later.
        pvBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bgWidth = pvBg.getWidth();
                ConstraintLayout.LayoutParams foreParams = (ConstraintLayout.LayoutParams) pvFore.getLayoutParams();
                // Example: 3 correct out of 4 with a 400 px background gives percent 0.75 and a
                // foreground width of 300 px.
                float percent = trueCount * 1f / allCount;
                foreParams.width = (int) (bgWidth * percent);
                pvFore.setLayoutParams(foreParams);
                // Only a full bar, such as 5 out of 5, gets the 25 dp corner radius on the
                // foreground.
                if (percent >= 1) {
                    pvFore.setCornerPixel(AutoSizeUtils.dp2px(context, 25));
                }
                // Removing itself keeps later layout passes from resizing the bar again.
                pvBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        pvFore = content.findViewById(R.id.progress_checkpoint_fore);
    }

    /**
     * Background width in pixels captured by the layout listener; 0 until the first layout.
     */
    private int bgWidth;

    /**
     * Binds one level; position picks the icon in a cycle of three.
     */
    public void setData(ReportDataBean.LevelBean levelBean, int position) {
        tvTitle.setText(levelBean.levelName);
        allCount = levelBean.totalNum;
        tvAllCount.setText(StringUtils.getString(R.string.checkpoint_question_count, allCount));
        trueCount = levelBean.trueNum;
        tvTrueCount.setText(StringUtils.getString(R.string.checkpoint_question_count, trueCount));
        // The marker shows only when upStatus is exactly 1; any other value hides it and frees its
        // space.
        if (levelBean.upStatus == 1) {
            tvImprove.setVisibility(VISIBLE);
        } else {
            tvImprove.setVisibility(GONE);
        }
        // Positions 0, 3, 6 get the base icon, 1, 4, 7 the apply icon and 2, 5, 8 the comp icon; a
        // negative position gives a negative remainder and falls through to the base icon.
        int mod = position % 3;
        switch (mod) {
            case 1:
                ivIcon.setImageResource(R.drawable.ic_checkpoint_apply);
                break;
            case 2:
                ivIcon.setImageResource(R.drawable.ic_checkpoint_comp);
                break;
            default:
                ivIcon.setImageResource(R.drawable.ic_checkpoint_base);
        }
    }
}
