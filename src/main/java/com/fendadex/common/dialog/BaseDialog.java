/*
 * Adds multi-listener show and dismiss callbacks and a fluent Builder on top of the parent dialog.
 * The constructor installs one show dispatcher and one dismiss dispatcher on the parent, and
 * listeners added later only join the lists those dispatchers walk. The Builder keeps every
 * setting in its own fields and applies them all in create(), which also copies its listener lists
 * onto the new dialog. show() builds on its first call and afterwards reshows the dialog it kept.
 */
package com.fendadex.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础弹框: 在 dialog2.BaseDialog (点击输入框外收起键盘, 尺寸) 之上加显示/消失监听和 Builder 构建
 */
public class BaseDialog extends com.fendadex.common.dialog2.BaseDialog {

    /**
     * Walked in insertion order by the show dispatcher; release() empties this list and the
     * dismiss list.
     */
    private final List<OnShowListener> showListeners = new ArrayList<>();
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();
    /**
     * The listener set through setOnDismissListener (by dialog2.BaseDialog or a hosting
     * DialogFragment). No initializer: the super constructor already sets it.
     */
    private DialogInterface.OnDismissListener plainDismissListener;

    public BaseDialog(Context context) {
        this(context, Style.DEFAULT);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Installed through super so the dispatcher lives in the parent. It passes this dialog,
        // not the raw DialogInterface, to each listener.
        super.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Iterates a copy, so a listener that adds or removes listeners while it is being
                // called causes no ConcurrentModificationException.
                for (OnShowListener listener : new ArrayList<>(showListeners)) {
                    listener.onShow(BaseDialog.this);
                }
            }
        });
        // Calls the parent directly and skips the override below, so this dispatcher stays
        // installed however often setOnDismissListener is called later.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The plain listener runs before the added ones; with none set, only the list is
                // walked.
                if (plainDismissListener != null) {
                    plainDismissListener.onDismiss(dialog);
                }
                for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
                    listener.onDismiss(BaseDialog.this);
                }
            }
        });
    }

    /** Kept beside the listeners added through addOnDismissListener, which still run. */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Only stores the listener, which the constructor's dispatcher reads at dismiss time, so a
        // second call replaces the first plain listener.
        plainDismissListener = listener;
    }

    public void addOnShowListener(OnShowListener listener) {
        // There is no duplicate check, so the same listener added twice is called twice.
        showListeners.add(listener);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    /**
     * 弹框不再使用时释放监听
     */
    public void release() {
        // The plain dismiss listener is not cleared and still runs on a later dismiss.
        showListeners.clear();
        dismissListeners.clear();
    }

    /** 弹框主题 */
    public interface Style {
        int DEFAULT = 0;
    }

    /** 弹框动画 (窗口动画样式) */
    public interface AnimStyle {
        /**
         * 0 tells create() to leave the window's animations unchanged.
         */
        int DEFAULT = 0;
        int DIALOG = android.R.style.Animation_Dialog;
        int SCALE = android.R.style.Animation_Dialog;
        int FADE = android.R.style.Animation_Toast;
    }

    public interface DialogFragmentBuilder {
        int DEFAULT_STYLE = Style.DEFAULT;
    }

    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    public interface OnDialogButtonClickListener {
        void onClick(BaseDialog dialog, View view);
    }

    public interface DialogCallback {
        void onCallback(BaseDialog dialog);
    }

    /**
     * 弹框建造者
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder> {

        private final Context context;
        /**
         * Null until create() runs. Each create() replaces it, and isShowing(), dismiss() and
         * show() act on the latest dialog.
         */
        private BaseDialog dialog;
        private View contentView;
        private int themeResId = Style.DEFAULT;
        private int animStyle = AnimStyle.DEFAULT;
        /**
         * -1 means no gravity was set, so create() keeps the window's own gravity.
         */
        private int gravity = -1;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int xOffset;
        private int yOffset;
        private boolean cancelable = true;
        private boolean backgroundDimEnabled = true;
        private DialogCallback dialogCallback;
        /**
         * Keyed by view id, so a second listener for the same id replaces the first.
         */
        private final SparseArray<OnDialogButtonClickListener> clickListeners = new SparseArray<>();
        private final List<OnShowListener> showListeners = new ArrayList<>();
        private final List<OnDismissListener> dismissListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Resources getResources() {
            return context.getResources();
        }

        public String getString(int resId) {
            return context.getString(resId);
        }

        public CharSequence getText(int resId) {
            return context.getText(resId);
        }

        public Drawable getDrawable(int resId) {
            return ContextCompat.getDrawable(context, resId);
        }

        /**
         * Each setter returns this cast to B, so a subclass declared as Builder<Sub> keeps its own
         * methods in a chain. The cast is unchecked and is right only when B is that subclass.
         */
        public B setStyle(int themeResId) {
            this.themeResId = themeResId;
            return (B) this;
        }

        public B setContentView(@LayoutRes int layoutId) {
            // Inflated with no parent, so layout_ attributes on the layout's root are not applied;
            // the size comes from setWidth and setHeight.
            return setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        }

        public B setContentView(@NonNull View contentView) {
            return setCustomView2(contentView);
        }

        public B setCustomView2(@NonNull View contentView) {
            this.contentView = contentView;
            return (B) this;
        }

        public View getContentView() {
            return contentView;
        }

        public <V extends View> V findViewById(int id) {
            // Returns null before a content view is set. The cast is unchecked, so asking for the
            // wrong view type fails at the caller's assignment.
            return contentView == null ? null : (V) contentView.findViewById(id);
        }

        public Activity getActivity() {
            // Returns null whenever the context is not itself an Activity, for example a wrapping
            // context.
            return context instanceof Activity ? (Activity) context : null;
        }

        /** 在主线程延时执行 */
        public void postDelayed(Runnable runnable, long delayMillis) {
            // Runs the task on the main thread whichever thread calls this.
            new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
        }

        public B setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return (B) this;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return (B) this;
        }

        public B setWidth(int width) {
            this.width = width;
            return (B) this;
        }

        public B setHeight(int height) {
            this.height = height;
            return (B) this;
        }

        public B setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return (B) this;
        }

        public B setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public B setBackgroundDimEnabled(boolean enabled) {
            this.backgroundDimEnabled = enabled;
            return (B) this;
        }

        public B setOnClickListener(int id, OnDialogButtonClickListener listener) {
            clickListeners.put(id, listener);
            return (B) this;
        }

        public B addOnShowListener(OnShowListener listener) {
            showListeners.add(listener);
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            dismissListeners.add(listener);
            return (B) this;
        }

        /** 弹框消失时回调 */
        public B setDialogCallback(DialogCallback callback) {
            this.dialogCallback = callback;
            return (B) this;
        }

        protected BaseDialog createDialog(Context context, int baseStyle) {
            // Subclasses override this to supply their own dialog type; it receives the theme from
            // setStyle.
            return new BaseDialog(context, baseStyle);
        }

        public BaseDialog getDialog() {
            return dialog;
        }

        public boolean isShowing() {
            // Returns false before create() has run.
            return dialog != null && dialog.isShowing();
        }

        public BaseDialog create() {
            // A content view is required; every other setting has a default.
            if (contentView == null) {
                throw new IllegalArgumentException("Dialog layout cannot be empty");
            }
            final BaseDialog baseDialog = createDialog(context, themeResId);
            dialog = baseDialog;
            // A view can have only one parent, so a content view still attached elsewhere, for
            // example by an earlier create(), is detached first. Without this, adding it to the
            // new dialog would throw.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            baseDialog.setDialogView(contentView);
            baseDialog.setSize(width, height);
            baseDialog.setCancelable(cancelable);
            // One flag controls both cancelling with the back key and cancelling on a touch
            // outside the window.
            baseDialog.setCanceledOnTouchOutside(cancelable);
            // All window settings are skipped when the dialog has no window.
            Window window = baseDialog.getWindow();
            if (window != null) {
                if (animStyle != AnimStyle.DEFAULT) {
                    window.setWindowAnimations(animStyle);
                }
                WindowManager.LayoutParams params = window.getAttributes();
                if (gravity != -1) {
                    params.gravity = gravity;
                }
                // Offsets are always written, 0 unless set, and apply relative to the gravity.
                params.x = xOffset;
                params.y = yOffset;
                window.setAttributes(params);
                // Dim is set or cleared explicitly, so the theme's default is overridden either
                // way.
                if (backgroundDimEnabled) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            // Ids that match no view in the content view are skipped silently. Each listener
            // receives the dialog and the clicked view.
            for (int i = 0; i < clickListeners.size(); i++) {
                View view = contentView.findViewById(clickListeners.keyAt(i));
                final OnDialogButtonClickListener listener = clickListeners.valueAt(i);
                if (view != null) {
                    view.setOnClickListener(v -> listener.onClick(baseDialog, v));
                }
            }
            // The lists are copied on every create(), so a builder that creates twice gives each
            // dialog the full lists.
            for (OnShowListener listener : showListeners) {
                baseDialog.addOnShowListener(listener);
            }
            for (OnDismissListener listener : dismissListeners) {
                baseDialog.addOnDismissListener(listener);
            }
            // Added after the builder's own dismiss listeners, so the callback runs last.
            if (dialogCallback != null) {
                final DialogCallback callback = dialogCallback;
                baseDialog.addOnDismissListener(d -> callback.onCallback(d));
            }
            return baseDialog;
        }

        public BaseDialog buildAndShow() {
            BaseDialog baseDialog = create();
            baseDialog.show();
            return baseDialog;
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /** 第一次时构建并显示, 之后再次显示同一个弹框 */
        public BaseDialog show() {
            // Only the first call builds. Later calls reshow the same dialog with the settings it
            // was built with, so setters called in between have no effect on it.
            if (dialog == null) {
                return buildAndShow();
            }
            dialog.show();
            return dialog;
        }
    }
}
