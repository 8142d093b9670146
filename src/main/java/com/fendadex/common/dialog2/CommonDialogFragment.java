/*
 * A DialogFragment whose dialog comes from a supplied DialogCreator and whose lifecycle steps are
 * forwarded to an optional LifecycleCallback after the superclass handles each. create stores the
 * cancel flag, cancel listener and creator as plain fields, not fragment arguments. A fragment
 * re-created by the system therefore has none of them and falls back to the default dialog. The
 * context saved in onAttach is handed to the creator, and show uses it to decide whether to post
 * through an ISupportActivity.
 */
package com.fendadex.common.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 承载 DialogCreator 创建的弹框,
 * 并把生命周期回调给 LifecycleCallback
 */
public final class CommonDialogFragment extends AppCompatDialogFragment {


    public static CommonDialogFragment create(DialogCreator creator, boolean canceledOnBackPressedOrOutside, CancelListener cancelListener) {

        CommonDialogFragment instance = new CommonDialogFragment();
        instance.setCancelable(canceledOnBackPressedOrOutside);
        instance.cancelListener = cancelListener;
        instance.dialogCreator = creator;
        return instance;
    }

    private CancelListener cancelListener;
    private Context context;
    private LifecycleCallback lifecycleCallback;
    private DialogCreator dialogCreator;

    /**
     * Removes this fragment first and then shows it; both transactions commit asynchronously and
     * run in that order. Any exception, such as a commit after state is saved, is printed and
     * dropped.
     */
    public void showWithRemove(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLifecycleCallback(LifecycleCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    /**
     * onAttach, onActivityCreated and onResume throw a NullPointerException through throw null, so
     * any callback set on a fragment must override all three; the other hooks do nothing by
     * default.
     */
    public static class LifecycleCallback {

        public void onAttach(Context context) {
            throw null;
        }

        protected void onCreate() {

        }

        protected void onActivityCreated() {
            throw null;
        }

        protected void onResume() {
            throw null;
        }

        protected void onPause() {

        }

        protected void onStop() {

        }

        public void onDetach() {

        }

        protected void onDestroy() {

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each forward runs after the superclass call, so the callback sees the fragment already
        // in that state.
        if (lifecycleCallback != null) {
            lifecycleCallback.onActivityCreated();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Saved before forwarding so that onCreateDialog and show can use it; onAttach runs before
        // onCreateDialog.
        this.context = context;
        if (lifecycleCallback != null) {
            lifecycleCallback.onAttach(context);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs only when the dialog is cancelled, by back press or outside touch, not on a dismiss
        // from code.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (lifecycleCallback != null) {
            lifecycleCallback.onCreate();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a creator, as after system re-creation, the default dialog is used.
        if (dialogCreator == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return dialogCreator.create(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifecycleCallback != null) {
            lifecycleCallback.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (lifecycleCallback != null) {
            lifecycleCallback.onDetach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleCallback != null) {
            lifecycleCallback.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleCallback != null) {
            lifecycleCallback.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifecycleCallback != null) {
            lifecycleCallback.onStop();
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // context is set in onAttach, so a fragment that has not been attached yet shows directly.
        if (context instanceof ISupportActivity) {
            ((ISupportActivity) context).getSupportDelegate().post(new Runnable() {
                @Override
                public void run() {
                    showWithRemove(manager, tag);
                }
            });
        } else {
            showWithRemove(manager, tag);
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface DialogCreator {
        Dialog create(Context context);
    }


}
