/*
 * Router entry at /spirits/navigator implementing RouterNavigator.Spirits; init does nothing, and
 * each createSpiritsFragment call returns a new SpiritsFragment.
 */
package com.fendadex.think.spirit;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;

@Route(path = "/spirits/navigator")
public class SpiritsNavigator implements RouterNavigator.Spirits {

    @Override
    public void init(Context context) {

    }

    @Override
    public BaseFragment<?> createSpiritsFragment() {
        return SpiritsFragment.newInstance();
    }
}
