/*
 * Sets a TextView's text and hides the view with GONE when that text is null or empty, showing it
 * otherwise.
 */
package com.fendadex.obberen.pad.helper2;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

public class TextViewUtils {
    public static void setTextOrHide(TextView textView, String context) {
        textView.setVisibility(StringUtils.isEmpty(context) ? View.GONE : View.VISIBLE);
        textView.setText(context);
    }
}
