package com.fendadex.obberen.pad.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The four-step indicator of the device test page (network, camera, speaker, microphone).
 */
public class NumberNavigation2View extends NumberNavigationView {

    public NumberNavigation2View(Context context, AttributeSet attrs) {
        super(context, attrs, 4);
    }
}
