/*
 * Extends the fragment dialog builder with a dp-to-pixel helper and short toast helpers, and
 * re-exposes setCustomView2 with the builder's own return type for chaining.
 */
package com.fendadex.common.dialog;

import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;

public class ToastDialogBuilder<B extends BaseDialogFragment.DialogFragmentBuilder> extends BaseDialogFragment.DialogFragmentBuilder<B> {

    public ToastDialogBuilder(FragmentActivity activity) {
        super(activity);
    }


    /**
     * Uses the display metrics of the builder's resources; for example 16 dp at a density of 3
     * gives 48 px, with any fraction dropped by the cast.
     */
    protected int dpToPx(float dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }

    @Override
    public B setCustomView2(@NonNull View contentView) {
        return super.setCustomView2(contentView);
    }

    /**
     * 展示toast
     */
    public void showToast(CharSequence content) {
        // Shows a short-duration toast through ToastUtils whether or not the dialog is showing.
        ToastUtils.showShort(content);
    }

    /**
     * 展示toast
     */
    public void showToast(@StringRes int strResId) {
        ToastUtils.showShort(strResId);
    }
}
