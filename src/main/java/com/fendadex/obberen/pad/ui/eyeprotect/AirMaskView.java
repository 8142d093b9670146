/*
 * Provides a layer whose view is inflated from a layout and exposes its inner frame, so callers
 * can place their own views inside it.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;

public class AirMaskView extends BaseLayer {
    private FrameLayout container;

    @Override
    public void activate() {
        super.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    @Override
    protected View createView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mask_air, null);
        container = contentView.findViewById(R.id.fl_content);
        return contentView;
    }

    /**
     * Returns null until createView has inflated the layout.
     */
    public FrameLayout getContainer() {
        return container;
    }
}
