/*
 * Toggles the visibility of an ImageView that sits directly in the activity's content frame. This
 * happens only in debug configuration and only when Fragmentation reports mode 2. Each hide or
 * show call looks the view up again through getStackView; nothing is cached.
 */
package com.hm.kids.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendadex.obberen.pad.config.KLConfigs;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.Fragmentation;

public class StackViewUtil {
    /**
     * Returns the first ImageView directly under the content FrameLayout, but only when
     * Fragmentation.getDefault() is non-null and its getMode() is 2. Any exception is logged and null is
     * returned.
     */
    public static View getStackView(SupportActivity activity) {
        try {
            Fragmentation manager = Fragmentation.getDefault();
            if (manager == null) return null;
            if(manager.getMode() != 2) return null;
            View decor = activity.findViewById(android.R.id.content);
            if(decor instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) decor;
                int childCount = frameLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = frameLayout.getChildAt(i);
                    // Only direct children are checked, and the first ImageView in child order is
                    // taken.
                    if (child instanceof ImageView) return child;
                }
            }
        } catch (Exception e){
            HmLog.e(">>>查找堆栈视图出错", e);
        }
        return null;
    }

    public static void hide(SupportActivity activity) {
        // Outside debug configuration this returns before any lookup is done.
        if(!KLConfigs.isDebug()) return;
        View stackView = getStackView(activity);
        // A null result covers a missing manager, another mode, no ImageView child, or a caught
        // exception.
        if(stackView==null) return;
        stackView.setVisibility(View.INVISIBLE);
    }

    public static void show(SupportActivity activity) {
        if(!KLConfigs.isDebug()) return;
        View stackView = getStackView(activity);
        if(stackView==null) return;
        stackView.setVisibility(View.VISIBLE);
    }
}
