/*
 * Gives Laya fragments the same visibility logging through BuglyUtils and the same current-page
 * recording. When the host is a ContainerActivity, initFragment hides the Laya view before the
 * base setup runs; no cloud animation is ended here.
 */
package com.fendadex.obberen.pad.base;

import com.fendadex.obberen.pad.config.RootNameHolder;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.ui.laya2.BaseLayaFragment;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;

public abstract class KlzzBaseLayaFragment extends BaseLayaFragment {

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
            // The instanceof check limits this call to ContainerActivity hosts; no cast is needed,
            // because the declared host type already offers setLayaVisible.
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
