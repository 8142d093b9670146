/*
 * Fragment base for CommonActivity hosts that builds view models through BaseViewModelProvider and
 * drops its EventBus registration after the base onDestroy has run.
 */
package com.fendadex.common.base;

import androidx.lifecycle.ViewModelProvider;

import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.core.base.BaseFragment;

public abstract class CommonFragment<A extends CommonActivity> extends BaseFragment<A>{
    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }
}
