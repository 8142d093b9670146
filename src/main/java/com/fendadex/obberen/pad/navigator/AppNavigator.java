package com.fendadex.obberen.pad.navigator;

import android.content.Context;

/**
 * The app's navigator type. Callers keep the per-Context instance as an AppNavigator, so the
 * navigator factory in KLConfigs creates PageNavigator, which is one.
 */
public class AppNavigator extends KlzzNavigator {

    public AppNavigator(Context context) {
        super(context);
    }
}
