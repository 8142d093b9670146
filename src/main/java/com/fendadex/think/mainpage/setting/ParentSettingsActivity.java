/*
 * Shows a parent settings screen with a bottom column of text tabs, a title image and a pager of
 * five fragment pages, all kept in step by tab position. A tab click goes through onClick to the
 * pager, and the pager's page-change listener then updates the title image and the tab highlight.
 * Tab names, title images and page suppliers are three parallel arrays that share the same
 * positions, and the starting page comes from the "params_index" extra. The screen also submits
 * system logs through UploadLogViewModel and shows the outcome in a dialog, and it fetches a
 * course reminder when the course-time button is tapped. On resume it logs the session out if the
 * login service reports no login, and most setup is skipped when not logged in.
 */
package com.fendadex.think.mainpage.setting;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Supplier;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.account.AccountInfoMainFragment;
import com.fendadex.think.mainpage.account.EnglishHourDialog;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.bean.H5VersionBean;
import com.fendadex.obberen.pad.bean.MmearsTokenBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.bean.request.CourseRemind;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.WaitDialog;
import com.fendadex.obberen.pad.ui.dialog2.EnvironmentDialog;
import com.fendadex.obberen.pad.view_model.UploadLogViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Registered with ARouter under this path, so other modules can open the screen by path;
 * createIntent is the direct alternative that also carries a start tab.
 */
@Route(path = "/mainpage/parentsetting")
public class ParentSettingsActivity extends LottieAnimationActivity implements View.OnClickListener {

    /**
     * Drawable ids for the title image, one per tab position; an array entry that is not a
     * resource reference becomes 0.
     */
    private final int[] tabImageIds;
    /**
     * Tab labels; position i here labels the page built by pageSuppliers[i] and the image
     * tabImageIds[i].
     */
    private final String[] tabNames;
    /**
     * Page factories in tab order: account info, function settings, cache clearing, course
     * settings and company info. ContentPagerAdapter caches what each one returns.
     */
    private final Supplier[] pageSuppliers;

    private ImageView headView;

    private TextView deviceIdView;

    /**
     * Course-time button; it starts hidden and is shown only on the course settings page, under
     * the conditions checked in onPageSelected. A tap fetches a course reminder.
     */
    private ImageView mmearsCourseTimeView;

    private ViewPager contentPager;

    private GridLayout bottomGrid;
    /**
     * Stays null until initData runs with a logged-in session; onPageSelected checks for that.
     */
    private TabGridAdapter tabAdapter;

    private ImageView titleImage;

    private ImageView goodEvaView;
    /**
     * Wait dialog of the current log upload. The upload result observer dismisses it, and each
     * upload or retry replaces it.
     */
    private BaseDialog dialog;

    /**
     * Counts avatar taps and is never reset; see onClick.
     */
    private int clickCount = 0;
    /**
     * Set only in initView when logged in, so it stays null otherwise; onClick checks it before
     * starting an upload.
     */
    private UploadLogViewModel uploadLogViewModel;
    /**
     * Shows H5 version details; it is made visible only in debug builds.
     */
    private TextView h5VersionView;

    public ParentSettingsActivity() {
        // Resources come from the application here because an activity's own context is not
        // attached until after its constructor runs.
        TypedArray array = com.blankj.utilcode.util.Utils.getApp().getResources().obtainTypedArray(R.array.parent_settings_img);
        int len = array.length();
        int[] tabImageIds = new int[len];
        for (int i = 0; i < len; ++i) {
            tabImageIds[i] = array.getResourceId(i, 0);
        }
        // A TypedArray is pooled, so it is recycled once all the ids have been copied out.
        array.recycle();

        this.tabImageIds = tabImageIds;
        this.tabNames = Utils.getApp().getResources().getStringArray(R.array.parent_settings);

        // The order must match the parent_settings and parent_settings_img arrays, since all three
        // are indexed by the same tab position.
        pageSuppliers = new Supplier[]{
                AccountInfoMainFragment::newInstance,
                FunctionSettingFragment::newInstance,
                ClearCacheFragment::newInstance,
                CourseSettingFragment::newInstance,
                CompanyInfoFragment::newInstance
        };
    }

    /**
     * initData reads this extra back with a default of 0 and uses it directly as an index into
     * tabImageIds, so parentIndex must be a valid tab position.
     */
    public static Intent createIntent(int parentIndex) {
        Intent intent = new Intent(Utils.getApp(), ParentSettingsActivity.class);
        intent.putExtra("params_index", parentIndex);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        // Tablets and phones get separate layouts, and each one needs every view id looked up in
        // initView, since the returned views are used without null checks.
        return DeviceUtils2.isPad() ? R.layout.activity_parent_settings : R.layout.activity_parent_settings_phone;
    }


    // 加载用户头像
    private void loadAvatar(RequestOptions options, MyInfoBean bean) {
        // Called for each MyInfoBean the live data emits; a null bean leaves the current avatar in
        // place. The options crop the image to a circle and show the default icon until it loads.
        if (bean == null)
            return;

        Glide.with(headView)
                .load(bean.getAvatar())
                .apply(options)
                .into(headView);
    }


    /**
     * Uses views found in initView, so initView must have run before this. Without a login it only
     * sets the account title image, and tabAdapter stays null.
     */
    @Override
    protected void initData() {
        titleImage.setImageResource(R.drawable.icon_text_account_info);
        if (!com.fendadex.obberen.pad.arouter.RouterServices.getLoginService().isLoggedIn())
            return;

        // This is read only after the login check, so the saved user data is expected to be
        // present.
        UserBean.DataBean data = UserBeanDoKV.newInstance().getData();
        deviceIdView.setText(StringUtils.getString(R.string.device_id, data.getId()));
        RequestOptions options = new RequestOptions().circleCrop().placeholder(R.drawable.ic_default_user_icon);
        // 监听用户信息
        UserInfoManager.getMyInfoLiveData().observe(this, bean -> loadAvatar(options, bean));

        // The start tab drives the title, the pager and the highlight together; for example, an
        // extra of 3 shows the course settings page with its title image and tab 3 highlighted.
        int index = getIntent().getIntExtra("params_index", 0);
        titleImage.setImageResource(tabImageIds[index]);
        // This runs before tabAdapter exists, so a page-selected callback from here skips the
        // highlight; the adapter created below gets the same index instead.
        contentPager.setCurrentItem(index);
        tabAdapter = new TabGridAdapter(tabNames, index, this);
        bottomGrid.setAdapter(tabAdapter);
    }

    @Override
    protected void initView() {
        ExtraEvent.trackAll(31);
        // Plays the entering cloud animation and disperses the clouds once it ends.
        enterProgressCloudAnim(new AnimationEndListener() {
            @Override
            public void endAnimation() {
                disperseCloudAnim();
            }
        });

        headView = findViewById(R.id.iv_head_setting_views);
        headView.setOnClickListener(this);

        mmearsCourseTimeView = findViewById(R.id.iv_mmears_course_time_views);
        deviceIdView = findViewById(R.id.tv_id_setting_views);

        bottomGrid = findViewById(R.id.gl_content_setting_views);
        titleImage = findViewById(R.id.iv_title_setting_views);

        contentPager = findViewById(R.id.vp_content_setting_views);
        h5VersionView = findViewById(R.id.tv_h5Version);

        goodEvaView = this.findViewById(R.id.iv_good_eva_setting_views);

        findViewById(R.id.iv_finish_setting_views).setOnClickListener(this);
        mmearsCourseTimeView.setOnClickListener(this);
        // Stays hidden until a page change reveals it for the course settings page.
        mmearsCourseTimeView.setVisibility(View.GONE);

        goodEvaView.setOnClickListener(this);

        // Without a login, the pager, the log-upload observers and the debug views are never set
        // up, and uploadLogViewModel stays null.
        if (!com.fendadex.obberen.pad.arouter.RouterServices.getLoginService().isLoggedIn())
            return;

        ContentPagerAdapter pagerAdapter = new ContentPagerAdapter(
                pageSuppliers,
                getSupportFragmentManager()
        );
        // A limit equal to the page count keeps every created page attached, so switching tabs
        // does not rebuild them.
        contentPager.setOffscreenPageLimit(pageSuppliers.length);
        contentPager.setAdapter(pagerAdapter);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hidden on every page change, so it stays visible only while the course settings
                // page is current.
                mmearsCourseTimeView.setVisibility(View.GONE);
                // Keeps the array lookups below within both the tab arrays and the adapter's page
                // count.
                if (position < 0
                        || position >= pageSuppliers.length
                        || position >= pagerAdapter.getCount())
                    return;
                titleImage.setImageResource(tabImageIds[position]);
                if (tabAdapter != null) {
                    tabAdapter.select(position);
                }
                // Returns the fragment cached for this position, creating it first if the adapter
                // has not made it yet.
                Fragment item = pagerAdapter.getItem(position);

                if (item instanceof CourseSettingFragment
                        && GlobalState.getAppConfig() != null
                        && SessionManager.getUserBean2() != null) {
                    // The button shows only when the config value is 1 and a mmears token exists
                    // that is not empty.
                    boolean hasCourse = GlobalState.getAppConfig()
                            .getModule_config().getViewEncourse().getValue() == 1;
                    MmearsTokenBean mmearsToken = SessionManager.getUserBean2().getMmears_cookie();

                    if (hasCourse && mmearsToken != null && !StringUtils.isEmpty(mmearsToken.getToken())) {
                        mmearsCourseTimeView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Created only after the login check, so the upload observer and the reminder observer
        // exist only for logged-in sessions.
        uploadLogViewModel = getViewModel(UploadLogViewModel.class);
        // Results are handled on the main thread because the handler touches dialogs and views.
        uploadLogViewModel.getResultSubject()
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<UploadLogViewModel.UploadResult>() {
                    @Override
                    public void onNext(UploadLogViewModel.UploadResult o) {
                        // Closes the wait dialog opened by onClick or by the retry button before
                        // the result dialog is shown.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (!o.success) {
                            // The button was disabled when the upload began; both branches enable
                            // it again.
                            goodEvaView.setEnabled(true);
                            new MessageDialog(ParentSettingsActivity.this)
                                    .setIconResource(DialogDrawables.dialogErrorIcon)
                                    .setTitle("系统日志提交失败")
                                    .setMessage(o.message)
                                    .setCancelText("取消")

                                    .setConfirmText("重新提交")

                                    .setOnClickListener(R.id.tv_message_confirm, new BaseDialog.OnDialogButtonClickListener() {
                                        @Override
                                        public void onClick(BaseDialog dialog, View view) {
                                            // The new wait dialog is stored in the field so the
                                            // next result dismisses it. The dialog dismissed
                                            // afterwards is the failure dialog passed to this
                                            // listener, whose parameter shadows the field.
                                            ParentSettingsActivity.this.dialog = new WaitDialog(ParentSettingsActivity.this).show();
                                            uploadLogViewModel.uploadLog();
                                            dialog.dismiss();
                                        }
                                    })

                                    .show();
                        } else {
                            goodEvaView.setEnabled(true);
                            goodEvaView.setImageResource(R.drawable.ic_uploaded_log);
                            new MessageDialog(ParentSettingsActivity.this)
                                    .setIconResource(DialogDrawables.dialogSuccessIcon)
                                    .setTitle("系统日志提交成功")
                                    .setMessage("提交日志能帮助技术定位解决问题，非常感谢您的理解、合作与支持！")
                                    .setConfirmText("确认")
                                    .setCancelText(null)
                                    .show();
                        }
                    }
                });

        // Each reminder fetched after a tap on the course-time button arrives here.
        uploadLogViewModel.getRemindLiveData()
                .observe(this, this::showCourseRemindDialog);


        // Debug builds show the H5 version details and open the environment dialog on a long
        // press.
        if (KLConfigs.isDebug()) {
            h5VersionView.setVisibility(View.VISIBLE);

            H5VersionBean h5Version = GlobalState.h5Version;
            // Without version data the view is still shown, but its text is not set here.
            if (h5Version != null) {
                // Builds three lines, one each for the sdk, common and proj versions, in that
                // order.
                StringBuilder sb = new StringBuilder();
                sb.append("sdk_version: ").append(h5Version.getSdk_version());
                sb.append("\n").append("common_version: ").append(h5Version.getCommon_version());
                sb.append("\n").append("proj_version: ").append(h5Version.getProj_version());
                h5VersionView.setText(sb.toString());
            }
            h5VersionView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new EnvironmentDialog(ParentSettingsActivity.this, getSupportFragmentManager()).show();
                    return false;
                }
            });

            h5VersionView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * 显示课程提醒弹窗
     *
     * @param courseRemind 课程提醒
     */
    private void showCourseRemindDialog(CourseRemind courseRemind) {
        // Ignores null values from the reminder live data.
        if (courseRemind == null) return;

        new EnglishHourDialog(this, courseRemind).show().show();
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }

    /**
     * Handles every click listener set to this activity: the close button, log upload, tab
     * selection from TabGridAdapter, the course-time reminder and avatar taps. Analytics tracking
     * runs last in each case.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.iv_finish_setting_views) {
            finish();
        } else if (id == R.id.iv_good_eva_setting_views && uploadLogViewModel != null) {
            // 上传日志
            dialog = new WaitDialog(this).show();
            // The button stays disabled until the result observer enables it again, so a second
            // upload cannot start while one is pending.
            uploadLogViewModel.uploadLog();
            goodEvaView.setEnabled(false);
        } else if (id == R.id.setting_bottom) {
            // The tag is the tab position set in TabGridAdapter.getView. Switching without
            // animation still fires onPageSelected, which repaints the tabs.
            int position = (int) view.getTag();
            contentPager.setCurrentItem(position, false);
            titleImage.setImageResource(tabImageIds[position]);
        } else if (id == R.id.iv_mmears_course_time_views) {
            // This is reachable only while the button is visible, which needs a logged-in session,
            // so uploadLogViewModel is already set.
            uploadLogViewModel.fetchCourseRemind();
        } else if (id == R.id.iv_head_setting_views) {
            // Because the counter is never reset, every tap after the tenth sets the preference
            // and shows the toast again.
            clickCount++;
            if (clickCount > 10) {
                AppPrefs.setSslSocketFactoryOpen(true);
                ToastUtils.show("已开启");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    /**
     * Builds one text tab per name and keeps the highlight on selectedIndex. Clicks are passed on
     * to the listener given at construction, which is the activity's onClick.
     */
    protected static class TabGridAdapter extends GridAdapter {

        private final View.OnClickListener listener;
        private final String[] tabNames;

        private int selectedIndex;

        private ClickThrottle clickThrottle = new ClickThrottle(300);

        /**
         * The parent last passed to getView; select repaints through it and does nothing until
         * getView has run.
         */
        private ViewGroup tabParent;

        TabGridAdapter(String[] names, int index, View.OnClickListener listener) {
            this.listener = listener;
            this.selectedIndex = index;
            this.tabNames = names;
        }

        private int dpToPx(float dp) {
            float scale = com.blankj.utilcode.util.Utils.getApp().getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel; for example, 55 dp at density 1.5 gives 82.5 + 0.5 =
            // 83.
            return (int) ((dp * scale) + 0.5f);
        }

        /**
         * Called from the pager's page-change listener, so swiping also moves the highlight.
         */
        private void select(int index) {
            selectedIndex = index;
            if (tabParent == null) return;
            paintTabs(tabParent);
        }

        /**
         * Expects every child to be an EasyTextView built by getView with an Integer position tag;
         * any other child fails the cast.
         */
        private void paintTabs(ViewGroup parent) {
            for (int i = 0; i < parent.getChildCount(); ++i) {
                EasyTextView text = (EasyTextView) parent.getChildAt(i);
                int currentIndex = (int) text.getTag();

                text.setViewBackgroundColor(currentIndex == selectedIndex ? Color.WHITE : Color.TRANSPARENT);
                text.setTextColor(currentIndex == selectedIndex ? ColorUtils.getColor(R.color.bg_dialog) : Color.WHITE);
            }
        }


        @SensorsDataInstrumented
        private void onTabClicked(int index, ViewGroup parent, View v) {
            // A tap on the already highlighted tab is tracked but never reaches the listener.
            if (selectedIndex == index) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (!clickThrottle.canClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            selectedIndex = index;
            // selectedIndex is updated before the listener runs, so the repaint triggered by the
            // page change already sees the new tab; paintTabs below then repaints with the same
            // result.
            listener.onClick(v);

            paintTabs(parent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }

        @Override
        public View getView(int position, ViewGroup parent) {
            EasyTextView view = new EasyTextView(parent.getContext());
            tabParent = parent;
            view.setId(R.id.setting_bottom);
            view.setViewBackgroundRectangleShape();
            view.setCornerPixel(dpToPx(333));
            view.setText(tabNames[position]);
            view.setTextSize(DeviceUtils2.isPad() ? 18 : 25);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dpToPx(55)
            ));
            view.setGravity(Gravity.CENTER);
            // The initial highlight follows selectedIndex.
            view.setTextColor(position == selectedIndex ? ColorUtils.getColor(R.color.bg_dialog) : Color.WHITE);
            // The position tag is read by paintTabs for the highlight and by the activity's
            // onClick to choose the page.
            view.setTag(position);
            view.setViewBackgroundColor(position == selectedIndex ? Color.WHITE : Color.TRANSPARENT);
            // The lambda captures position, so each tab reports its own index.
            view.setOnClickListener(v -> onTabClicked(position, parent, v));
            return view;
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

    }

    /**
     * Serves the pages from pageSuppliers and caches each created fragment by position. getItem
     * therefore returns the same instance to the pager and to the page check in onPageSelected.
     */
    private static class ContentPagerAdapter extends FragmentStatePagerAdapter {

        private final Supplier<Fragment>[] suppliers;
        /**
         * One slot per supplier, null until that page is first requested.
         */
        private Fragment[] fragments;

        public ContentPagerAdapter(Supplier<Fragment>[] suppliers, @NonNull FragmentManager fm) {
            super(fm);
            this.suppliers = suppliers;
            this.fragments = new Fragment[suppliers.length];
        }

        @Override
        public int getCount() {
            return suppliers.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments[position];

            if (fragment == null) {
                fragment = suppliers[position].get();
                fragments[position] = fragment;
            }

            return fragment;
        }
    }

    /**
     * While the login service reports no session, each resume shows a toast, writes a warning log,
     * reports a status event and runs both logout calls.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!com.fendadex.obberen.pad.arouter.RouterServices.getLoginService().isLoggedIn()) {

            String message = "登录状态异常，请重新登录";
            ToastHelper.showInfo(message);

            com.fendadex.obberen.pad.function.log.LogUtil.logNativeWarn(message);

            StatusEvent.report(1, "checkPoint", "设置中");

            SessionManager.logout();

            SessionManager.onLoginOut();
        }
    }
}
