/*
 * ARouter service registered at /preview/navigator that implements RouterNavigator.Preview.
 * createPreviewFragment passes the page data straight to CoursePreviewFragment.newInstance, and
 * init needs no setup.
 */
package com.fendadex.think.preview;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.obberen.pad.pagebean.PreviewPageData;

/**
 * @desc ：Preview 跳转
 */
@Route(path = "/preview/navigator")
public class PreviewNavigator implements RouterNavigator.Preview {

    @Override
    public BaseFragment<?> createPreviewFragment(PreviewPageData extras) {
        return CoursePreviewFragment.newInstance(extras);
    }

    @Override
    public void init(Context context) {

    }
}
