/*
 * Supplies drawable ids and a dialog builder that wraps caller content in a shared frame with an
 * image and a close button, picking a tablet or phone layout from DeviceUtils2.isPad().
 * setCancelable decides what the close button and background taps do. setContentView or
 * setContentLayout puts content into the inner frame and hands the whole frame to the base builder
 * as its custom view.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.KeyboardUtils;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.ui.dialog2.EnvironmentDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class DialogDrawables {

    /**
     * Drawable resource ids re-exported as plain int constants; any of them can be passed to
     * setImageResource.
     */
    public static final int bgDialogLedi = R.drawable.bg_dialog_ledi;
    public static final int dialogSuccessIcon = R.drawable.ic_dialog_success;
    public static final int dialogErrorIcon = R.drawable.ic_dialog_error;
    public static final int leediPhoneIcon = R.drawable.ic_leedi_phone;
    public static final int permissionIcon = R.drawable.ic_dialog_permission;

    public static class LeediDialogBuilder<B extends ToastDialogBuilder> extends ToastDialogBuilder<B> {

        /**
         * Views of the inflated frame, set once in the constructor; setCancelable, setGravity and
         * the image and content setters all read them, so none of these can work before the
         * constructor assigns them.
         */
        private ViewGroup rootView;
        private ViewGroup contentFrame;
        private View closeButton;

        public LeediDialogBuilder(FragmentActivity activity) {
            super(activity);

            final int layoutResId = DeviceUtils2.isPad() ? R.layout.dialog_leedi : R.layout.dialog_leedi_phone;
            rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutResId, null);
            contentFrame = rootView.findViewById(R.id.fl_dialog_ui_content);
            closeButton = rootView.findViewById(R.id.iv_dialog_ui_close);

            // Debug builds: long-pressing the image opens the environment dialog
            if (KLConfigs.isDebug()) {
                rootView.findViewById(R.id.ll_dialog_common_image).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new EnvironmentDialog(activity, activity.getSupportFragmentManager()).show();
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }

            super.setAnimStyle(BaseDialog.AnimStyle.DIALOG);
            // Runs only after the views are found, because the overridden setCancelable uses
            // closeButton, rootView and contentFrame; every new builder starts with a visible
            // close button and tap-outside dismissal.
            setCancelable(true);
            closeButton.setOnClickListener(view -> onCloseButtonClicked(view));
        }

        @SensorsDataInstrumented
        private void onCloseButtonClicked(View view) {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @SensorsDataInstrumented
        private void onCloseableBackgroundClicked(View view) {
            dismiss();

            View focusView = ((ViewGroup) getContentView()).getFocusedChild();
            if (focusView != null) {
                KeyboardUtils.hideSoftInput(focusView);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @SensorsDataInstrumented
        private void onNonCloseableBackgroundClicked(View view) {
            View focusView = ((ViewGroup) getContentView()).getFocusedChild();
            if (focusView != null) {
                KeyboardUtils.hideSoftInput(focusView);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        @Override
        public B setCancelable(boolean cancelable) {
            if (cancelable) {
                closeButton.setVisibility(View.VISIBLE);
                rootView.setOnClickListener(view -> onCloseableBackgroundClicked(view));
                // A click listener makes the content frame clickable, so taps inside the content
                // stop there and never reach rootView's dismissing listener.
                contentFrame.setOnClickListener(view -> SensorsDataAutoTrackHelper.trackViewOnClick(view));
            } else {
                closeButton.setVisibility(View.GONE);
                rootView.setOnClickListener(view -> onNonCloseableBackgroundClicked(view));
                contentFrame.setOnClickListener(null);
            }
            return super.setCancelable(cancelable);
        }

        /**
         * Changes only the visibility that setCancelable set; a later setCancelable call resets
         * it.
         */
        public B setCloseButtonVisible(boolean visible) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            return (B) this;
        }

        @Override
        public B setCustomView2(@NonNull View contentView) {
            return super.setCustomView2(contentView);
        }

        @Override
        protected BaseDialog createDialog(Context context, int baseStyle) {
            return super.createDialog(context, baseStyle);
        }

        public B setImageResource(@DrawableRes int resId) {
            return setImageDrawable2(getDrawable(resId));
        }

        /**
         * Same effect as setImageResource; the image view is looked up by id on each call.
         */
        public B setIconResource(int iconResId) {
            setImageResource(iconResId);
            return (B) this;
        }

        public B setImageDrawable2(Drawable drawable) {
            ((ImageView) rootView.findViewById(R.id.ll_dialog_common_image)).setImageDrawable(drawable);
            return (B) this;
        }

        public B setContentLayout(int layoutResId){
            // contentFrame is passed only to build matching layout params; attachToRoot is false,
            // so setContentView adds the view exactly once.
            return setContentView(LayoutInflater.from(getContext()).inflate(layoutResId, contentFrame, false));
        }

        public B setContentView(@NonNull View contentView) {
            // Each call appends another child to contentFrame, while the custom view given to the
            // base builder is always rootView.
            contentFrame.addView(contentView);
            return super.setCustomView2(rootView);
        }

        @Override
        public B setGravity(int gravity) {
            // Gravity places the content frame inside a FrameLayout parent and is not passed to
            // the base builder; with any other parent the call changes nothing.
            if (contentFrame.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentFrame.getLayoutParams();
                layoutParams.gravity = gravity;
                contentFrame.setLayoutParams(layoutParams);
            }
            return (B) this;
        }
    }
}
