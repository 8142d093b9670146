/*
 * ARouter service registered at /review/navigator that implements RouterNavigator.Review.
 * createReviewFragment passes the review data to CourseReviewFragment.newInstance, and init needs
 * no setup.
 */
package com.fendadex.think.review;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;

/**
 * @desc ：Review 跳转
 */
@Route(path = "/review/navigator")
public class ReviewNavigator implements RouterNavigator.Review {

    @Override
    public BaseFragment<?> createReviewFragment(CourseReviewData extras) {
        return CourseReviewFragment.newInstance(extras);
    }

    @Override
    public void init(Context context) {

    }
}
