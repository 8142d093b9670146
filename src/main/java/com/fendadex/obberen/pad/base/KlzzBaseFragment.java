/*
 * Logs a fragment's visible and invisible transitions under its simple class name, and records
 * that name as the current root name when it becomes visible. When the host is a
 * ContainerActivity, initFragment hides the Laya view and ends the cloud animation before the base
 * setup runs.
 */
package com.fendadex.obberen.pad.base;

import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.config.RootNameHolder;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.fendadex.obberen.pad.ui.laya2.LottieAnimationFragment;

public abstract class KlzzBaseFragment<A extends CommonActivity> extends LottieAnimationFragment<A> {

    @Override
    public void onSupportVisible() {
        //创建页面可见
        LogFacade.info(this.getClass().getSimpleName(), "可见");
        //记录当前页面
        RootNameHolder.setRootName(this.getClass().getSimpleName());
        super.onSupportVisible();
    }

    @Override
    protected void initFragment() {
        //创建页面隐藏
        if (getBaseActivity() instanceof ContainerActivity) {
            ((ContainerActivity) getBaseActivity()).setLayaVisible(false);
            // A null callback ends the animation with nothing to run afterwards.
            endCloudAnim(null);
        }
        super.initFragment();
    }

    @Override
    public void onSupportInvisible() {
        //创建页面不可见
        LogFacade.info(this.getClass().getSimpleName(), "不可见");
        super.onSupportInvisible();
    }

}
