/*
 * Base class for a dialog that lives inside a CommonDialogFragment and receives that fragment's
 * lifecycle through the callback it extends. The constructor creates a non-cancelable fragment
 * whose dialog creator calls initDialog. That builds one BaseDialog on the themed context made in
 * onAttach and runs the subclass hooks initView, setMore and afterInit once. mHasShowed ties the
 * cycle together: onResume sets it and calls afterShow once, and dismiss, also reached from
 * onDetach, notifies listeners only while it is set and then clears it.
 */
package com.fendadex.common.dialog2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fendadex.common.aop.LogTag;
import com.fendadex.common.theme.ThemeContextWrapper;
import com.fendadex.common.viewmodel.BaseViewModelProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过 CommonDialogFragment 展示 BaseDialog 的公用弹框,
 * 子类实现 initView/setMore/afterInit 来构建界面
 */
public abstract class CommonDialog extends CommonDialogFragment.LifecycleCallback {

    protected BaseDialog mBaseDialog;
    protected CommonDialogFragment mDialogFragment;
    protected FragmentManager mManager;

    protected View mInflate;
    private int mStyle;
    private boolean mIsInit;
    private List<DismissListener> mDismissListeners;

    private boolean mHasShowed;
    /**
     * Themed context set in onAttach; initDialog needs it, so the dialog can only be built after
     * the fragment attaches.
     */
    private Context mContextTrans;

    private ViewModelProvider mModelProvider;

    public CommonDialog(FragmentManager manager) {
        this(manager, 0, null);
    }

    public CommonDialog(FragmentManager manager, int style) {
        this(manager, style, null);
    }

    @Deprecated
    public CommonDialog(FragmentManager manager, CommonDialogFragment.CancelListener cancelListener) {
        this(manager, 0, cancelListener);
    }


    @Deprecated
    public CommonDialog(FragmentManager manager, int style, CommonDialogFragment.CancelListener cancelListener) {
        mManager = manager;
        mStyle = style;
        // false makes the fragment non-cancelable until setCancelable is called.
        mDialogFragment = CommonDialogFragment.create(context -> initDialog(), false, cancelListener);
        mDialogFragment.setLifecycleCallback(this);
    }

    private ViewModelProvider checkAndInitModelProvider() {
        if (mModelProvider == null) {
            mModelProvider = initViewModelProvider();
        }
        return mModelProvider;
    }

    private BaseDialog initDialog() {

        // Guarded so that a fragment creating its dialog again reuses the same BaseDialog and
        // views without rerunning the hooks; setMore runs after the view is set, and afterInit
        // runs last.
        if (!mIsInit) {
            mBaseDialog = new BaseDialog(mContextTrans, mStyle);
            mInflate = initView(mContextTrans);
            mBaseDialog.setDialogView(mInflate);
            setMore(mBaseDialog);
            afterInit();
            mIsInit = true;
        }
        return mBaseDialog;
    }

    protected abstract void afterInit();


    public void addOnDismissListener(DismissListener onDismissListener) {
        if (mDismissListeners == null) {
            mDismissListeners = new ArrayList<>();
        }
        mDismissListeners.add(onDismissListener);
    }

    public void dismiss() {
        // Listeners fire only between onResume and the next dismiss: a dismiss() call clears
        // mHasShowed, so the onDetach that follows skips the listeners and they are notified once.
        if (mHasShowed) {
            // DialogFragment.dismiss can throw IllegalStateException, for example once the
            // manager's state is saved; it is swallowed so listeners still run.
            try {
                if (mDialogFragment != null) {
                    mDialogFragment.dismiss();
                }
            } catch (IllegalStateException e) {
            }
            if (mDismissListeners != null) {
                for (DismissListener listener : mDismissListeners) {
                    if (listener != null) {
                        listener.onDismiss(this);
                    }
                }
            }
        }

        mHasShowed = false;
    }

    protected int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getContext().getResources().getDisplayMetrics());
    }

    protected Context getContext() {
        // Before onAttach this falls back to the fragment's own context, which is null while the
        // fragment is not attached, so dp2px and sp2px need an attached fragment.
        return mContextTrans == null ? mDialogFragment.getContext() : mContextTrans;
    }

    public BaseDialog getCoreDialog() {
        return mBaseDialog;
    }

    public DialogFragment getDialogFragment() {
        return mDialogFragment;
    }

    protected <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        // The provider is created on first use and then reused for every later lookup.
        return checkAndInitModelProvider().get(modelClass);
    }

    protected ViewModelProvider getViewModelProvider() {
        return checkAndInitModelProvider();
    }

    protected abstract View initView(Context context);

    protected ViewModelProvider initViewModelProvider() {
        // Built from the hosting fragment; subclasses can override this to use another owner.
        return new BaseViewModelProvider(mDialogFragment);
    }

    public boolean isShowing() {
        if (mBaseDialog != null) {
            return mBaseDialog.isShowing();
        } else {
            return false;
        }
    }


    @Override
    public void onAttach(Context context) {
        // Overriding is required because the base callback's onAttach throws; the wrapped context
        // is what initDialog and getContext use.
        mContextTrans = transformContext(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A dialog closed by the user (back press or outside touch) still notifies listeners and
        // resets the shown flag.
        dismiss();
    }


    @Override
    protected void onActivityCreated() {
    }

    @Override
    protected void onResume() {
        // Resumes after a pause do not call afterShow again until dismiss clears the flag.
        if (!mHasShowed) {
            afterShow();
            mHasShowed = true;
        }
    }


    protected void afterShow() {
    }


    public void setAnimStyle(int id) {
        if (mBaseDialog != null) {
            mBaseDialog.setAnimStyle(id);
        }
    }

    public void setCancelable(boolean cancelable) {
        // Applies to the fragment and overrides the false given at construction.
        mDialogFragment.setCancelable(cancelable);
    }

    protected abstract void setMore(BaseDialog dialog);

    public void setOnDismissListener(DismissListener listener) {
        addOnDismissListener(listener);
    }

    @LogTag
    public void show() {
        // The simple class name is the fragment tag, so two dialogs of the same class share one
        // tag.
        mDialogFragment.show(mManager, getClass().getSimpleName());
    }

    protected int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Subclasses can override this to wrap the host context differently.
     */
    protected Context transformContext(Context context) {
        return new ThemeContextWrapper(context);
    }

    @Deprecated
    public CommonDialog(Context context, FragmentManager manager) {
        this(manager, 0, null);
    }

    @Deprecated
    public CommonDialog(Context context, FragmentManager manager, int style) {
        this(manager, style, null);
    }

    public interface DismissListener {
        void onDismiss(CommonDialog dialog);
    }
}
