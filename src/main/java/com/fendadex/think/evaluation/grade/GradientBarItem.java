/*
 * One bar of the gradient chart: a label, a background bar whose height scales with the entry's
 * maximum score, and a foreground bar filled to the entry's percent. The caller must call
 * setMaxMaxScore and setData before the first layout, because a one-shot layout listener reads
 * both values to set the two heights.
 */
package com.fendadex.think.evaluation.grade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;

public class GradientBarItem extends FrameLayout {
    private TextView tvChartItem;
    private EasyTextView tvBg;
    private EasyTextView tvFore;
    //最大分数
    private float maxMax;
    /**
     * Entry bound by setData; null until then, and the layout listener reads it.
     */
    private ReportDataBean.InfoBean infoBean;

    public GradientBarItem(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public GradientBarItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GradientBarItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Pad devices get one layout and other devices the phone layout; both must provide the
        // three ids looked up below.
        View view = LayoutInflater.from(context).inflate(DeviceUtils2.isPad() ? R.layout.gradient_bar_item : R.layout.gradient_bar_item_phone, this, false);
        addView(view);
        tvChartItem = view.findViewById(R.id.tv_chart_item);
        tvBg = view.findViewById(R.id.bg_chart_item);
        tvFore = view.findViewById(R.id.fore_chart_item);
        tvBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the sizing runs at most once even though it changes layout
                // params.
                tvBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //获取背景高度，根据分数 获取相应的高度
                int measuredHeight = tvBg.getMeasuredHeight();
                // Example: a measured height of 300, this entry's maximum of 80 and the chart's
                // largest maximum of 100 give a background of 240 px.
                float bgHeight = measuredHeight * infoBean.getMaxScore() / maxMax;
                RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) tvBg.getLayoutParams();
                bgParams.height = (int) bgHeight;
                tvBg.setLayoutParams(bgParams);
                // The foreground is a share of the scaled background: a percent of 0.5 of 240
                // gives 120 px.
                float foreHeight = bgHeight * infoBean.percent;
                RelativeLayout.LayoutParams foreParams = (RelativeLayout.LayoutParams) tvFore.getLayoutParams();
                foreParams.height = (int) foreHeight;
                tvFore.setLayoutParams(foreParams);
            }
        });
    }

    public void setData(ReportDataBean.InfoBean score) {
        this.infoBean = score;
        // upStatus 1 switches the label to the highlight color; otherwise the color is left as it
        // is.
        if (score.upStatus == 1) {
            tvChartItem.setTextColor(getContext().getResources().getColor(R.color.color_FF9846));
        }
        tvChartItem.setText(score.getName());
    }

    /**
     * The largest maximum score across the whole chart, so all bars share one height scale.
     */
    public void setMaxMaxScore(float maxMax) {
        this.maxMax = maxMax;
    }
}
