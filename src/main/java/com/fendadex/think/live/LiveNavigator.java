/*
 * Router-registered implementation of RouterNavigator.Live that builds the live-class fragment for
 * callers reaching it through the /live/navigator path.
 */
package com.fendadex.think.live;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.GoClassBean;

@Route(path = "/live/navigator")
public class LiveNavigator implements RouterNavigator.Live {

    @Override
    public BaseFragment<?> createLiveFragment(CourseAdapterClassBean data, GoClassBean goClassBean,int dialogHomeworkTryTopic) {
        // Passes all three arguments straight to LiveClassFragment.newInstance.
        return LiveClassFragment.newInstance(data,goClassBean,dialogHomeworkTryTopic);
    }

    /**
     * Needs no setup, so init does nothing.
     */
    @Override
    public void init(Context context) {

    }
}
