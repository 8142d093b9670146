package com.fendadex.obberen.pad.navigator;

import android.content.Context;

/**
 * The navigator the app creates for each Context (KLConfigs' navigator factory is
 * PageNavigator::new), reached as PageNavigator.getInstance(context) or
 * PageNavigator.fromFragment(fragment).
 */
public class PageNavigator extends AppNavigator {

    public PageNavigator(Context context) {
        super(context);
    }
}
