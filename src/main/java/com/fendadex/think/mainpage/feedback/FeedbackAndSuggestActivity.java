/*
 * Hosts the feedback screen as one activity that swaps three fragment pages in a single container:
 * page 0 is the main form, 1 the feedback list and 2 a detail view, and any other number falls
 * back to page 0. initData reads the intent extras and shows the first page. The fragments then
 * drive navigation through the navigator field, whose callbacks lead back into showPage,
 * showPageWithSource and the unsaved-changes dialog. Fragments are kept in fragmentCache and
 * toggled by hide/show with lifecycle caps rather than replaced. After each switch,
 * updateFeedbackView refreshes the header from feedbackBean, and opening and closing are animated
 * on the root layout.
 */
package com.fendadex.think.mainpage.feedback;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.bean.AgreementBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.DataSource;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.view.ServiceView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

@Route(path = "/mainpage/feedback")
public class FeedbackAndSuggestActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Summary from the intent extra or the getFeedback request; updateFeedbackView dereferences
     * it, so it must be set before any page is shown.
     */
    private FeedbackAndSuggestBean feedbackBean;
    /**
     * Passed to the main fragment and to the getFeedback request.
     */
    private String pageSource;
    private List<FeedbackAndSuggestBean.IssueTag> issueTags;
    /**
     * Page number now on screen; -1 until the first showPageWithSource call.
     */
    private int currentPage = -1;

    /**
     * Fragments already shown once, keyed by page number, so returning to a page reuses the same
     * instance and its state.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    TextView titleView;
    ImageView closeButton;
    TextView messageCountView;
    Group suggestGroup;
    ImageView suggestListButton;
    TextView suggestListText;
    ServiceView serviceView;
    FragmentContainerView fragmentContainer;
    ViewGroup rootLayout;

    private Fragment currentFragment;

    /**
     * Callbacks handed to each page fragment this activity creates; they route page switches,
     * reloads and exits back into the activity.
     */
    private final FeedbackNavigator navigator = new FeedbackNavigator() {
        private void goToPage(int page) {
            FeedbackAndSuggestActivity.this.showPage(page);
        }

        private void closeScreen() {
            FeedbackAndSuggestActivity.this.finish();
        }

        @Override
        public void switchPage(Fragment targetFragment, int pageType) {
            // Check if we can proceed or need to show confirmation
            if (targetFragment instanceof UnsavedChangesChecker) {
                UnsavedChangesChecker checker = (UnsavedChangesChecker) targetFragment;
                if (checker.hasUnsavedChanges()) {
                    showUnsavedConfirm(() -> {
                        goToPage(pageType);
                    });
                } else {
                    FeedbackAndSuggestActivity.this.showPage(pageType);
                }
            } else {
                FeedbackAndSuggestActivity.this.showPage(pageType);
            }
        }

        @Override
        public void loadFeedbackDetail() {
            // Fetches the feedback summary for the current page source on the io scheduler, then
            // on the main thread stores it and refreshes the header for whichever page is current.
            ApiService.getInstance().getBaseApi().getFeedback(pageSource)
                    .take(1L)
                    .map(HttpResponse::getData)
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .take(1L)
                    .as(autoDispose())
                    .subscribe(new HttpObserver<FeedbackAndSuggestBean>() {
                        @Override
                        public void onNext(FeedbackAndSuggestBean feedbackAndSuggestBean) {
                            feedbackBean = feedbackAndSuggestBean;
                            updateFeedbackView(currentPage);
                        }
                    });
        }

        @Override
        public void openDetail(DataSource dataSource) {
            // Page 2 is the detail page; the data source either builds it or is pushed into the
            // cached instance.
            showPageWithSource(2, dataSource);
        }

        @Override
        public void exitFragment(Fragment fragment) {
            if (fragment instanceof UnsavedChangesChecker) {
                UnsavedChangesChecker checker = (UnsavedChangesChecker) fragment;
                if (checker.hasUnsavedChanges()) {
                    showUnsavedConfirm(() -> {
                        closeScreen();
                    });
                } else {
                    FeedbackAndSuggestActivity.this.exitActivity();
                }
            } else {
                FeedbackAndSuggestActivity.this.exitActivity();
            }
        }
    };

    /**
     * On page 0 the suggestion-list group shows only when hasFeedback is 1, and the count badge
     * only when count is above 0, with counts above 99 shown as "..." (5 shows "5", 150 shows
     * "..."); every other page hides both. The title is reset on each call.
     */
    private void updateFeedbackView(int pageState) {
        int hasFeedback = feedbackBean.getHasFeedback();
        if (pageState == 0) {
            if (hasFeedback == 1) {
                suggestGroup.setVisibility(View.VISIBLE);
            } else {
                suggestGroup.setVisibility(View.INVISIBLE);
            }
            messageCountView.setVisibility(feedbackBean.getCount() > 0 ? View.VISIBLE : View.GONE);
            messageCountView.setText(feedbackBean.getCount() > 99 ? "..." : String.format("%d", feedbackBean.getCount()));
        } else {
            messageCountView.setVisibility(View.GONE);
            suggestGroup.setVisibility(View.INVISIBLE);
        }

        titleView.setText("反馈建议");
    }

    /**
     * Builds the launch intent; the three extra keys must match those read in initData, and the
     * first key is also used for saved state. The issueTags argument is the whole summary bean,
     * not just its tag list.
     */
    public static Intent createIntent(FeedbackAndSuggestBean issueTags, String pageSource, boolean openFeedbackList) {
        Intent intent = new Intent(Utils.getApp(), FeedbackAndSuggestActivity.class);
        intent.putExtra("params_tag_list", issueTags);
        intent.putExtra("params_page", pageSource);
        intent.putExtra("params_have_reply", openFeedbackList);
        return intent;
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Shows a cancel/confirm dialog; only the confirm button runs onConfirm, and cancel runs
     * nothing here.
     */
    private void showUnsavedConfirm(ConfirmAction onConfirm) {
        new MessageDialog(this)
                .setTitle("温馨提示")
                .setMessage("当前正在编辑，中途退出将不会保存反馈内容，确定要退出吗?")
                .setCancelText("取消")
                .setConfirmText("确定")
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        onConfirm.onConfirm();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        // do nothing
                    }
                })
                .show();
    }

    public interface ConfirmAction {
        public void onConfirm();
    }

    private void showPage(int pageState) {
        showPageWithSource(pageState, null);
    }

    /**
     * Switches the container to the given page in one synchronous transaction. Asking for the page
     * already on screen returns before anything is committed, so the open transaction is dropped.
     */
    private void showPageWithSource(int pageState, DataSource dataSource) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment cachedFragment = fragmentCache.get(pageState);
        if (currentFragment != null) {
            if (cachedFragment != null) {
                if (cachedFragment == currentFragment) {
                    return;
                }
            }
            // Capping the outgoing fragment at CREATED takes it out of the resumed state while it
            // is hidden, so only the visible page stays resumed.
            fragmentTransaction.setMaxLifecycle(currentFragment, Lifecycle.State.CREATED);
            fragmentTransaction.hide(currentFragment);
        }

        if (cachedFragment != null) {
            fragmentTransaction.show(cachedFragment);
            // update data source
            if (dataSource != null && cachedFragment instanceof DataSourceConsumer) {
                final DataSourceConsumer dataSourceConsumer = (DataSourceConsumer) cachedFragment;
                dataSourceConsumer.setDataSource(dataSource);
            } else {
                if (cachedFragment instanceof FeedBackListFragment) {
                    FeedBackListFragment feedBackListFragment = (FeedBackListFragment) cachedFragment;
                    feedBackListFragment.setDataSource(null);
                }
            }
        } else {
            // 先从保存的fm查找
            cachedFragment = fragmentManager.findFragmentByTag("" + pageState);
            // A fragment is created and added only when none is found under its tag; the tag is
            // the page number as a string, for example "2".
            if (cachedFragment == null) {
                switch (pageState) {
                    case 0:
                    // Unknown page numbers fall through to the main form.
                    default:
                        cachedFragment = FeedBackMainFragment.newInstance(
                                issueTags,
                                pageSource,
                                navigator);
                        break;
                    case 1:
                        cachedFragment = FeedBackListFragment.newInstance(navigator);
                        break;
                    case 2:
                        cachedFragment = FeedBackDetailFragment.newInstance(
                                dataSource,
                                navigator);
                        break;
                }
                fragmentTransaction.add(R.id.fl_fragmentContainer, cachedFragment, "" + pageState);
            }
            // Cached whether found by tag or newly created, so later calls for this page take the
            // show branch.
            fragmentCache.put(pageState, cachedFragment);
        }
        // The target may run up to RESUMED, which undoes any CREATED cap it got when it was
        // hidden.
        fragmentTransaction.setMaxLifecycle(cachedFragment, Lifecycle.State.RESUMED);
        currentFragment = cachedFragment;
        currentPage = pageState;
        // commitNow applies the transaction before returning, so the fragments already match
        // currentFragment and currentPage when the header refreshes.
        fragmentTransaction.commitNow();
        updateFeedbackView(currentPage);
    }

    /**
     * Implemented by the navigator field; page fragments receive it through newInstance.
     */
    public interface FeedbackNavigator {
        public void switchPage(Fragment targetFragment, int pageType);
        public void loadFeedbackDetail();
        public void openDetail(DataSource dataSource);
        public void exitFragment(Fragment fragment);
    }

    /**
     * Fragments that take a new DataSource when showPageWithSource shows them again.
     */
    public interface DataSourceConsumer {
        public void setDataSource(DataSource dataSource);
    }

    /**
     * Fragments that report unsaved edits; checked before switching pages or closing.
     */
    public interface UnsavedChangesChecker {
        public boolean hasUnsavedChanges();
    }

    @Override
    public void finish() {
        // Plays the scale-out animation on the root layout and calls the real finish only when it
        // ends. If loading or starting the animation throws, for example because rootLayout is
        // still null, the activity finishes at once.
        try {
            // 加载退出动画
            Animation scaleOutAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_scale_out);
            // 设置动画监听器以在动画结束后关闭Activity
            scaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FeedbackAndSuggestActivity.super.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            rootLayout.startAnimation(scaleOutAnim);
        } catch (Exception e) {
            e.printStackTrace();
            super.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_feedback_and_suggest_new;
    }

    @Override
    protected void initData() {
        // A missing summary bean leaves nothing to show, so the screen closes; the service-number
        // request below still runs in that case.
        feedbackBean = getIntent().getParcelableExtra("params_tag_list");
        pageSource = getIntent().getStringExtra("params_page");
        boolean openFeedbackList = getIntent().getBooleanExtra("params_have_reply", false);

        if (feedbackBean == null) {
            finish();
        } else {
            issueTags = feedbackBean.getTypes();
            // Opening straight to the list returns early, so the service-number request is skipped
            // for that entry.
            if (openFeedbackList) {
                showPage(1);
                return;
            }
            showPage(0);
        }

        // Requests the service phone text, removes <p> and </p> tags (for example "<p>abc</p>"
        // becomes "abc") and shows it only if something remains.
        ApiService.getInstance().getBaseApi().getAgreement(null, "海外400客服电话")
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<HttpResponse<AgreementBean>>() {
                    @Override
                    public void onNext(HttpResponse<AgreementBean> agreementBeanHttpResponse) {
                        String severNumber = agreementBeanHttpResponse.getData().getContent();
                        if (!severNumber.isEmpty()) {
                            severNumber = severNumber.replace("<p>", "").replace("</p>", "");
                            if (!severNumber.isEmpty()) {
                                if (serviceView != null) {
                                    serviceView.setNumber(severNumber);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_user_phone);
        closeButton = findViewById(R.id.iv_close);
        messageCountView = findViewById(R.id.tv_msgCount);
        serviceView = findViewById(R.id.serviceViewLayout);
        fragmentContainer = findViewById(R.id.fl_fragmentContainer);
        suggestGroup = findViewById(R.id.group_suggest);
        rootLayout = findViewById(R.id.cl_feekback_root);
        suggestListButton = findViewById(R.id.iv_suggestList);
        suggestListText = findViewById(R.id.tv_suggestList);

        closeButton.setOnClickListener(this);
        suggestListButton.setOnClickListener(this);
        suggestListText.setOnClickListener(this);

        // Waits for the first layout pass so the scale-in animation runs on a measured root; the
        // listener removes itself, so the animation plays once.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rootLayout.startAnimation(AnimationUtils.loadAnimation(FeedbackAndSuggestActivity.this, R.anim.dialog_scale_in));
            }
        });

        // The service view is hidden only when the config exists and its feedback service value is
        // 0; without a config it stays visible.
        AppConfigBean appConfigBean = GlobalState.getAppConfig();
        if (null != appConfigBean) {
            if (appConfigBean.getModule_config().getFeedback_consult_service().getValue() == 0) {
                serviceView.setVisibility(View.GONE);
            }
        }
        serviceView.setShowTag(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both list controls open page 1, and the close button uses the same unsaved-changes check
        // as the navigator. Every click, matched or not, is then reported to the Sensors tracking
        // helper.
        int viewId = v.getId();
        if (viewId == R.id.iv_suggestList
                || viewId == R.id.tv_suggestList) {
            showPage(1);
        } else if (viewId == R.id.iv_close) {
            if (currentFragment != null && currentFragment instanceof UnsavedChangesChecker) {
                final UnsavedChangesChecker checker = (UnsavedChangesChecker) currentFragment;
                if (checker.hasUnsavedChanges()) {
                    showUnsavedConfirm(() -> {
                        exitActivity();
                    });
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state, the activity closes immediately and skips the animated
        // finish.
        if (savedInstanceState != null) {
            super.finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the summary bean that onSaveInstanceState stored under the same key as the
        // intent extra.
        feedbackBean = savedInstanceState.getParcelable("params_tag_list");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("params_tag_list", feedbackBean);
    }

    /**
     * Empty body: back presses routed to this hook do nothing, so the screen closes only through
     * the close button or a fragment's exit callback.
     */
    @Override
    public void onBackPressedSupport() {

    }
}
