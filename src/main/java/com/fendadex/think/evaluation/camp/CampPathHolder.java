/*
 * Fills the growth-path section of the camp report: two grids for points gained and points still
 * to gain, and a growth image loaded with Glide. The constructor gives the section and both grids
 * rounded solid backgrounds. bindData then fills each grid through bindGrid, which picks a
 * two-column label grid when a list has entries and a single star cell when it is null or empty.
 */
package com.fendadex.think.evaluation.camp;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长路径
 */

public class CampPathHolder {
    private final GridLayout gridGet;
    private final GridLayout gridWait;
    private final ImageView imgGrowUp;

    CampPathHolder(View campPath) {
        this.gridGet =  campPath.findViewById(R.id.gl_get_topic);
        this.gridWait =  campPath.findViewById(R.id.gl_wait_topic);
        this.imgGrowUp =  campPath.findViewById(R.id.iv_path_camp);
        // 设置成长路径的背景
        GradientDrawable bgDrawable = createRoundDrawable(ContextCompat.getColor(gridGet.getContext(),R.color.colorBgAchievement),
                new float[]{SizeUtils.dp2px(5.0F),SizeUtils.dp2px(5.0F),SizeUtils.dp2px(5.0F),SizeUtils.dp2px(5.0F),SizeUtils.dp2px(5.0F),SizeUtils.dp2px(5.0F),SizeUtils.dp2px(5.0F),SizeUtils.dp2px(5.0F)});
        campPath.findViewById(R.id.view_bg_learn_path).setBackground(bgDrawable);
        //设置已测和待测的背景颜色
        gridGet.setBackground(createRoundDrawable(ContextCompat.getColor(gridGet.getContext(),R.color.colorGet),
                new float[]{SizeUtils.dp2px(30.0F),SizeUtils.dp2px(30.0F),0,0,0,0,SizeUtils.dp2px(30.0F),SizeUtils.dp2px(30.0F)}));
        gridWait.setBackground(createRoundDrawable(ContextCompat.getColor(gridWait.getContext(),R.color.colorLose),
                new float[]{0,0,SizeUtils.dp2px(30.0F),SizeUtils.dp2px(30.0F),SizeUtils.dp2px(30.0F),SizeUtils.dp2px(30.0F),0,0}));
    }

    private GradientDrawable createRoundDrawable(int color, float[] radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(radius);
        return drawable;
    }

    /**
     * 包含titleGrid的宫格数据，列数根据实际情况变化
     */
    private List<String> buildPointLabels(List<ReportCampDataBean.GotPointBean> pointInfos) {
        // Labels come in pairs for a two-column grid: two headers, then one formatted index and
        // one point name per bean, so three beans give eight labels in four rows. pointInfos must
        // not be null; bindGrid checks that first.
        List<String> labels= new ArrayList<>();
        labels.add("题号");
        labels.add("知识点");
        for (ReportCampDataBean.GotPointBean bean : pointInfos) {
            String knowledgePoint = bean.getTargetPointName();
            String topicIndex= bean.getIndex();
            labels.add(StringUtils.getString(R.string.report_answer_position,topicIndex));
            labels.add(knowledgePoint);
        }
        return labels;
    }

    /**
     * 有数据时显示知识点宫格，否则显示只有1列的星星宫格
     */

    private void bindGrid(List<ReportCampDataBean.GotPointBean> pointInfos, GridLayout gridGot,boolean got) {
        if (pointInfos!=null&&pointInfos.size()>0){
            gridGot.setGridColumns(2);
            gridGot.setGridVerticalSpaceAndSkip(0,0);
            gridGot.setGridVerticalDividerColor(Color.parseColor("#EDEDEC"));
            // got is passed on as the colour flag, so gained and waiting points get different text
            // colours.
            gridGot.setAdapter(new TitleGridAdapter(buildPointLabels(pointInfos),got));
        }else {
            // The star branch uses one column; the data branch uses two for the label pairs.
            gridGot.setGridColumns(1);
            gridGot.setAdapter(new StarGridAdapter(got));
        }
    }

    /**
     * 设置已获得的和待获得的知识点,有可能会出现单个列表有数据，另一个为空的情况
     * 这个时候需要将列表为空的那个设置空结构
     */
    public void bindData(ReportCampDataBean data) {
        // Each list is checked on its own, so one grid can show points while the other shows only
        // a star.
        bindGrid(data.getGotPoint(),gridGet,true);
        bindGrid(data.getUnGotPoint(),gridWait,false);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.bg_placeholder);
        // The placeholder drawable shows until the image loads.
        Glide.with(imgGrowUp.getContext()).load(data.getGrowUpImg()).apply(options).into(imgGrowUp);
    }

    protected class TitleGridAdapter extends GridAdapter {
        private List<String> contentList;
        private boolean correctColor;
        TitleGridAdapter(List<String> contentList,boolean correctColor){
            this.contentList=contentList;
            this.correctColor=correctColor;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid rather than an exception.
            return contentList!=null?contentList.size():0;
        }

        @Override
        public View getView(int i, ViewGroup parent) {
            View gridView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_title_grid,parent,false);
            TextView tvTitleGrid=gridView.findViewById(R.id.tv_title_grid);
            tvTitleGrid.getPaint().setFakeBoldText(true);
            tvTitleGrid.setText(contentList.get(i));
            // Positions 0 and 1 are the two header cells and keep the hint colour; from position 2
            // on, the colour depends on correctColor.
            tvTitleGrid.setTextColor(i>1?ContextCompat.getColor(parent.getContext(), correctColor ? R.color.color_5DAFEF :R.color.color_EFBD5D):ContextCompat.getColor(parent.getContext(),R.color.colorTextHintBlack));
            return gridView;
        }
    }

    protected class StarGridAdapter extends GridAdapter {
        private final boolean lit;
        StarGridAdapter(boolean lit){
            this.lit=lit;
        }

        @Override
        public int getCount() {
            // Always a single cell, matching the one column bindGrid sets for this adapter.
            return 1;
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            View gridView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_star_grid,parent,false);
            ImageView imgStarGrid=gridView.findViewById(R.id.iv_star_grid);
            // The icon is chosen only by lit, which bindGrid sets true for the gained grid and
            // false for the waiting grid.
            imgStarGrid.setImageResource(lit?R.drawable.icon_star_normal:R.drawable.icon_star_press);
            return gridView;
        }
    }
}
