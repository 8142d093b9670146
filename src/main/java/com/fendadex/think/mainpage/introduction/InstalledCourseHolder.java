/*
 * Renders a course-list card from a CourseAdapterBean. createView inflates the layout and looks up
 * its views, and bind changes them only when the bean's type is UN_INSTALLED.
 */
package com.fendadex.think.mainpage.introduction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.bean.CourseAdapterBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;

public class InstalledCourseHolder extends BaseCourseViewHolder<CourseAdapterBean> {

    private ImageView icon;
    private TextView stateText;
    private TextView installText;

    private View itemView;

    public InstalledCourseHolder(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    @Override
    public View createView() {
        itemView = inflateItem(R.layout.item_select_course_installed);
        icon = itemView.findViewById(R.id.iv_installed);
        stateText = itemView.findViewById(R.id.tv_installed);
        installText = itemView.findViewById(R.id.bnt_installed);
        return itemView;

    }

    @Override
    public void bind(CourseAdapterBean bean) {
        // Other types change nothing, so the card keeps the inflated layout or whatever an earlier
        // bind set. installText is never made visible again here.
        if(bean.getCourseEnum() == CourseAdapterType.UN_INSTALLED) {
            icon.setBackgroundResource(R.drawable.img_item_adapter_empty);
            stateText.setText(R.string.item_adapter_un_installed);
            installText.setVisibility(View.GONE);
        }
    }
}
