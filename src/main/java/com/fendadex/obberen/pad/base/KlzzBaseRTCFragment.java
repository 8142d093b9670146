/*
 * Adds to BaseRtcFragment the same visibility logging through BuglyUtils and the same current-page
 * recording. It also hides the Laya view in ContainerActivity hosts before initFragment, so RTC
 * pages get both behaviours.
 */
package com.fendadex.obberen.pad.base;

import com.fendadex.obberen.pad.config.RootNameHolder;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;

public abstract class KlzzBaseRTCFragment extends BaseRtcFragment {
    @Override
    public void onSupportVisible() {
        //创建页面可见
        BuglyUtils.logInfo(this.getClass().getSimpleName(), "onSupportVisible");
        //记录当前页面
        RootNameHolder.setRootName(this.getClass().getSimpleName());
        super.onSupportVisible();
    }

    @Override
    protected void initFragment() {
        //创建页面隐藏
        if (getBaseActivity() instanceof ContainerActivity) {
            getBaseActivity().setLayaVisible(false);
        }
        super.initFragment();
    }

    @Override
    public void onSupportInvisible() {
        //创建页面不可见
        BuglyUtils.logInfo(this.getClass().getSimpleName(), "onSupportInvisible");
        super.onSupportInvisible();
    }
}
