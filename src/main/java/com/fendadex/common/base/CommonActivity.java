/*
 * Shared activity base that reports tablet status through DeviceUtils2.isPad, hides the soft
 * keyboard on finish, drops its EventBus registration on destroy and builds view models through
 * BaseViewModelProvider.
 */
package com.fendadex.common.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.KeyboardUtils;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.core.base.BaseActivity;

/**
 * 公共activity
 */
public abstract class CommonActivity extends BaseActivity {
    @Override
    protected Boolean isTablet() {
        return DeviceUtils2.isPad();
    }

    /**
     * Runs KeyboardUtils.hideSoftInput before super.finish, while the activity is not yet finishing.
     */
    @Override
    public void finish() {
        KeyboardUtils.hideSoftInput(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The bus registration is removed before the base class runs its own teardown.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @NonNull
    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }
}
