/*
 * Provides the loading indicator for a ViewModel owner. The constructor finds a FragmentActivity:
 * the owner itself, the activity of a BaseFragment or Fragment, or else the top activity. It then
 * prepares a WaitDialog for that activity. The first show builds and shows the dialog and keeps
 * it, and later show and dismiss calls use that kept dialog.
 */
package com.fendadex.obberen.pad.navigator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStoreOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.ui.dialog.WaitDialog;

public class DialogController implements BaseViewModelProvider.LoadingDialog {

    private BaseDialog baseDialog;

    private WaitDialog dialogFragment;

    public DialogController(ViewModelStoreOwner provider) {
        FragmentActivity fragmentActivity = null;
        if (provider instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) provider;
        } else if (provider instanceof BaseFragment) {
            fragmentActivity = ((BaseFragment) provider).getBaseActivity();
        } else if (provider instanceof Fragment) {
            fragmentActivity = ((Fragment) provider).getActivity();
        } else {
            if (ActivityUtils.getTopActivity() instanceof FragmentActivity) {
                fragmentActivity = (FragmentActivity) ActivityUtils.getTopActivity();
            }
        }
        // If no activity is found, both dialog fields stay null, so show and dismiss do nothing.
        if (fragmentActivity != null) {
            dialogFragment = new WaitDialog(fragmentActivity);
        }
    }

    @Override
    public void dismiss() {
        // Before the first show, baseDialog is null, so dismiss goes to the WaitDialog.
        if (baseDialog != null) {
            baseDialog.dismiss();
        } else if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void show() {
        if (baseDialog != null) {
            baseDialog.show();
        } else if (dialogFragment != null) {
            baseDialog = dialogFragment.buildAndShow();
        }
    }
}
