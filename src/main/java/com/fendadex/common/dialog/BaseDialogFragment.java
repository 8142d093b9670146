/*
 * Hosts a prebuilt BaseDialog inside a DialogFragment so that the fragment manager owns its
 * showing and dismissal. Both show entry points first go through isRepeatedShow, which shares one
 * static tag and timestamp across every instance. The manager-based path also drops the show once
 * the manager's state is saved. The fragment returns the held dialog from onCreateDialog and
 * getDialog, releases it when the view is destroyed, and dismisses itself if it comes back without
 * one. The nested builders create the dialog, wrap it in a fragment and show it under a tag taken
 * from the builder's class name.
 */
package com.fendadex.common.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 用 DialogFragment 承载 BaseDialog,
 * 避免在 onSaveInstanceState 之后展示,以及短时间内重复展示同一个弹框
 */
public class BaseDialogFragment extends DialogFragment {


    /**
     * Set only by the one-argument constructor; the framework's no-arg re-creation leaves it null,
     * which onActivityCreated treats as a dialog to drop.
     */
    private BaseDialog dialog;
    protected FragmentActivity activity;

    /**
     * Static, so the repeat check compares against the last show made by any instance in the
     * process, not only this one.
     */
    private static String lastTag;
    private static long lastShowTime;

    public BaseDialogFragment() {}

    /**
     * 判断是不是连续打开同一个弹框：tag 和上一次相同且间隔小于 500ms
     */
    protected boolean isRepeatedShow(String tag) {
        // Example: a show with tag "A" at 1000 ms and another at 1300 ms gives 300 < 500, so the
        // second is a repeat. The time is recorded even for rejected calls, so calls every 400 ms
        // keep being rejected. A different tag always passes and becomes the new last tag.
        boolean result = tag.equals(lastTag) && (SystemClock.uptimeMillis() - lastShowTime) < 500;
        lastTag = tag;
        lastShowTime = SystemClock.uptimeMillis();
        return result;
    }

    @SuppressLint("ValidFragment")
    public BaseDialogFragment(BaseDialog dialog) {
        this.dialog = dialog;
        // The constructor throws on null, so instances built this way always hold a dialog.
        if (dialog == null) {
            throw new IllegalArgumentException("The dialog box cannot be empty");
        }
    }

    public void showSafely(@NonNull FragmentManager manager, String tag) {
        if (isRepeatedShow(tag)) {
            return;
        }
        // Committing a show after the state is saved would fail, so the show is dropped silently;
        // the repeat check above has already recorded the tag and time.
        if (manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // activity is only set in onAttach, so on a fragment not yet attached it is null and the
        // show runs directly; for an ISupportActivity host the show is posted through its support
        // delegate.
        if (activity instanceof ISupportActivity) {
            ((ISupportActivity) activity).getSupportDelegate().post(new Runnable() {
                @Override
                public void run() {
                    showSafely(manager, tag);
                }
            });
        } else {
            showSafely(manager, tag);
        }
    }

    @Override
    public Dialog getDialog() {
        if (this.dialog == null) {
            return super.getDialog();
        }
        return this.dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // With no held dialog, as when the framework re-creates the fragment through the no-arg
        // constructor, showsDialog is turned off before the superclass sets up a dialog, and the
        // fragment then removes itself without a state check.
        if (this.dialog == null) {
            setShowsDialog(false);
        }

        super.onActivityCreated(savedInstanceState);

        if (this.dialog == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (dialog == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            dialog.release();
        }
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, String tag) {
        // Returns -1 instead of a back-stack id when the tag repeats within 500 ms; this path does
        // not check whether state is saved.
        if (isRepeatedShow(tag)) {
            return -1;
        }
        return super.show(transaction, tag);
    }

    /**
     * 简单的弹框建造者
     */
    public static class DialogFragmentBuilder<B extends DialogFragmentBuilder> extends BaseDialog.Builder<B> {
        private final FragmentActivity activity;
        private BaseDialogFragment dialogFragment;

        public DialogFragmentBuilder(FragmentActivity activity) {
            super(activity);
            this.activity = activity;
        }

        public FragmentActivity getHostActivity() {
            return this.activity;
        }

        protected BaseDialogFragment getFragment() {
            return this.dialogFragment;
        }

        /**
         * Each builder subclass gets its own tag, so the 500 ms repeat check only rejects a second
         * show from the same builder type.
         */
        protected String getDialogTag() {
            return getClass().getName();
        }

        @Override
        public BaseDialog buildAndShow() {
            BaseDialog dialog = create();
            dialogFragment = createDialogFragment(dialog);
            // show only schedules an asynchronous commit, so setting cancelable right after it
            // still takes effect before the fragment sets up its dialog.
            this.dialogFragment.show(this.activity.getSupportFragmentManager(), getDialogTag());
            dialogFragment.setCancelable(this.isCancelable());
            return dialog;
        }

        /**
         * Subclasses can override this to wrap the dialog in a different BaseDialogFragment
         * subclass.
         */
        protected BaseDialogFragment createDialogFragment(BaseDialog dialog) {
            return new BaseDialogFragment(dialog);
        }
    }

    /**
     * 通用弹框建造者
     */
    public static class Builder<B extends Builder> extends DialogFragmentBuilder<B> {
        public Builder(FragmentActivity activity) {
            super(activity);
        }
    }
}
