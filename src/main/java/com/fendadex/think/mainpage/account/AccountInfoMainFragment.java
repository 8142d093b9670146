/*
 * Hosts the account pages as child fragments in child_container and keeps a stack of them so a
 * child can step back. Pages are numbered 0 (display board), 1 (password), 2 (info edit) and 3
 * (email) and tagged with that number, so a page still in the fragment manager is reused rather
 * than recreated. Children move forward through onFragmentResult and go back by calling
 * onFragmentAttached, and each child created here gets this fragment as its callback.
 */
package com.fendadex.think.mainpage.account;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fendadex.common.base.CommonActivity;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.ui.fragment.FragmentCallback;
import com.fendadex.obberen.pad.ui.fragment.ResultCallback;

import java.util.Stack;

public class AccountInfoMainFragment extends KlzzBaseFragment<CommonActivity> implements FragmentCallback, ResultCallback {

    private FrameLayout childContainer;
    private Stack<Fragment> fragmentStack;
    private FragmentManager fragmentManager;
    /**
     * Starts at -1 so the first request for page 0 passes both the same-page check and the forward
     * check.
     */
    private int currentPage = -1;

    public static AccountInfoMainFragment newInstance() {
        return new AccountInfoMainFragment();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_account_info_main;
    }

    @Override
    protected void initView2() {
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        childContainer = getView().findViewById(R.id.child_container);
        fragmentStack = new Stack<>();
        // With currentPage at -1 this creates the display board, adds it under tag "0" and pushes
        // it as the bottom of the stack.
        onFragmentResult(null,0,null);
    }

    @Override
    public void onResult(FragmentCallback callback) {

    }

    @Override
    protected void initData2() {

    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Pops the top page; when a page remains below, one transaction removes the popped one and
        // shows the new top, and currentPage becomes 0 whatever page that is. With only one page
        // on the stack it is popped but stays on screen.
        if (fragmentStack.size() > 0) {
            Fragment pop = fragmentStack.pop();
            if (fragmentStack.size() > 0) {
                Fragment peek = fragmentStack.peek();
                fragmentManager.beginTransaction()
                        .remove(pop)
                        .show(peek)
                        .commit();
            }
            currentPage = 0;
        }
    }

    @Override
    public void onFragmentResult(Fragment fragment, int page, Object data) {
        if (currentPage == page) {
            return;
        }
        // A removed page has no tag any more, so returning to it later creates a fresh instance
        // with a new callback.
        Fragment destFragment = fragmentManager.findFragmentByTag("" + page);
        boolean firstAdd = false;
        if (destFragment == null) {
            firstAdd = true;
            ResultCallback resultFragment;
            switch (page) {
                case 1:
                    ChangePasswordFragment passwordFragment = ChangePasswordFragment.newInstance();
                    resultFragment = passwordFragment;
                    destFragment = passwordFragment;
                    break;

                case 2:
                    AccountInfoEditFragment infoEditFragment = AccountInfoEditFragment.newInstance();
                    resultFragment = infoEditFragment;
                    destFragment = infoEditFragment;
                    break;
                case 3:
                    AccountEmailEditFragment emailEditFragment = AccountEmailEditFragment.newInstance();
                    resultFragment = emailEditFragment;
                    destFragment = emailEditFragment;
                    break;
                default:
                    AccountInfoDisplayBoardFragment displayBoardFragment = AccountInfoDisplayBoardFragment.newInstance();
                    resultFragment = displayBoardFragment;
                    destFragment = displayBoardFragment;
                    break;
            }
            resultFragment.onResult(this);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only a higher page number hides the current top and adds or shows the target; e.g. from
        // 0 to 2 the board is hidden, the edit page is added as "2" and the stack becomes board,
        // edit. A lower number commits nothing and only updates currentPage.
        if (currentPage < page) {
            Fragment peek = fragmentStack.isEmpty() ? null : fragmentStack.peek();
            if (peek != null) {
                fragmentTransaction.hide(peek);
            }
            if (firstAdd) {
                fragmentTransaction.add(R.id.child_container, destFragment, "" + page);
            } else {
                fragmentTransaction.show(destFragment);
            }
            fragmentTransaction.commit();
            fragmentStack.push(destFragment);
        }
        currentPage = page;
    }
}
