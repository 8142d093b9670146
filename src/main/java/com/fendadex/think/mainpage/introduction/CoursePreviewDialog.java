/*
 * Shows a course preview dialog driven by CoursePreviewViewModel. The Builder constructor wires
 * views and clicks, creates the view model in its own ViewModelStore, observes the course LiveData
 * with the activity as owner and starts a load. Each delivered course goes through bindCourse,
 * which fills the title, detail lines, title tabs and video cover and, when a QR code URL is
 * present, reveals the demo panel and plays its intro animation. Selecting a tab swaps the main
 * preview image, and tapping the demo tips text slides the panel in or out. Dismissal removes the
 * observer and clears the store.
 */
package com.fendadex.think.mainpage.introduction;

import android.animation.Animator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.image.RoundedCornersTransformation;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.bean.PerviewCourseBean;
import com.fendadex.obberen.pad.bean.PerviewCourseBean.CourseDetailBean;
import com.fendadex.obberen.pad.bean.PerviewCourseBean.CourseTitleImgBean;
import com.fendadex.obberen.pad.ui.activity.CommonVideoActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public final class CoursePreviewDialog {

    /**
     * Acts as its own ViewModelStoreOwner, so the preview view model lives only as long as this
     * builder's store, and as the one click listener for its clickable views, dispatching on view
     * id.
     */
    public static final class Builder extends ToastDialogBuilder<Builder> implements ViewModelStoreOwner, View.OnClickListener {

        private final long courseId;
        private final CoursePreviewViewModel viewModel;
        private final ViewModelStore viewModelStore = new ViewModelStore();
        /**
         * Whether the demo panel is open; it changes only when a toggle animation ends, so a tap
         * during the 200 ms slide still sees the old value.
         */
        private boolean demoShown = false;
        /**
         * Null until the first course is bound; video clicks are ignored while it is null.
         */
        private PerviewCourseBean course;
        private List<CourseTitleImgBean> courseTitles;

        LinearLayout playLayout;
        ImageView videoCover;
        ImageView namePreviewIcon;
        TextView courseTitle;
        ImageView detailsPreviewIcon;
        TextView detailsText;
        LinearLayout contentLayout;
        TabLayout titleTabs;
        ImageView mainPreview;

        ConstraintLayout rootLayout;

        ImageView demoQr;
        TextView demoTips;
        TextView qrTips;

        LinearLayout qrLayout;
        LinearLayout demoClassLayout;
        ImageView closeButton;

        public Builder(FragmentActivity activity, long courseId) {
            super(activity);
            this.courseId = courseId;
            setContentView(R.layout.dialog_course_preview);
            setWidth(-1);
            setHeight(-1);
            setAnimStyle(R.style.TopSlowDownAnimStyle);

            playLayout = (LinearLayout) findViewById(R.id.ll_play);
            videoCover = (ImageView) findViewById(R.id.iv_video);
            namePreviewIcon = (ImageView) findViewById(R.id.iv_name_preview);
            courseTitle = (TextView) findViewById(R.id.tv_name_preview);
            detailsPreviewIcon = (ImageView) findViewById(R.id.iv_details_preview);
            detailsText = (TextView) findViewById(R.id.tv_details_preview);
            contentLayout = (LinearLayout) findViewById(R.id.ll_courseContent);
            titleTabs = (TabLayout) findViewById(R.id.tab_title_preview);
            mainPreview = (ImageView) findViewById(R.id.iv_main_preview);
            rootLayout = (ConstraintLayout) findViewById(R.id.cl_root);
            demoQr = (ImageView) findViewById(R.id.iv_demoQr);
            demoTips = (TextView) findViewById(R.id.tv_demoTips);
            qrTips = (TextView) findViewById(R.id.tv_qrTips);
            qrLayout = (LinearLayout) findViewById(R.id.ll_qr);
            demoClassLayout = (LinearLayout) findViewById(R.id.ll_demoClass);
            closeButton = (ImageView) findViewById(R.id.iv_close_preview);

            rootLayout.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            videoCover.setOnClickListener(this);
            playLayout.setOnClickListener(this);

            demoTips.setOnClickListener(this);
            // The tips text's selected state follows the panel: true here, false once the intro
            // slides out, and equal to the shown state after each toggle.
            demoTips.setSelected(true);


            // The builder is the store owner, so this view model is not shared with the activity;
            // the activity serves only as the lifecycle owner for observing.
            viewModel = new BaseViewModelProvider(this).get(CoursePreviewViewModel.class);
            viewModel.getCourseLiveData().observe(activity, this::bindCourse);

            // 移除LiveData观察者
            addOnDismissListener(dialog -> {
                detachObserver(activity, dialog);
                // Clearing the store clears the view model, after the observer registered on the
                // activity has been removed.
                viewModelStore.clear();
            });

            // 切换主Tab
            titleTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                @SensorsDataInstrumented
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tabs come from fillTabs, so each has a custom view with id tv_text and a
                    // CourseTitleImgBean tag; the tagged image replaces the main preview.
                    tab.getCustomView().findViewById(R.id.tv_text).setSelected(true);
                    CourseTitleImgBean title = (CourseTitleImgBean) tab.getTag();
                    Glide.with(mainPreview).load(title.getImg()).into(mainPreview);
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.getCustomView().findViewById(R.id.tv_text).setSelected(false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            viewModel.loadCourse(courseId);
        }

        /**
         * Slides the demo panel to translationX 0 when show is true, or out by qrLayout's width when
         * it is false. Only opening logs the page event.
         */
        private void toggleDemoPanel(boolean show) {
            if (show) {
                PageEvent.trackEventLast(30);
            }
            // ViewPropertyAnimator keeps its settings between animations, so the start delay is
            // reset here to drop the 1000 ms delay left by the intro; closing slides to qrLayout's
            // width, the same spot where the intro leaves the panel.
            demoClassLayout
                    .animate()
                    .translationX(show ? 0 : qrLayout.getWidth())
                    .setStartDelay(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            demoShown = show;
                            demoTips.setSelected(show);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .setDuration(200)
                    .start();
        }

        private void setupDemoPanelAnimation() {
            // Waits for a layout pass so the panel and qrLayout have real widths, then removes
            // itself so the intro plays once per registration.
            demoClassLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                private void enableDemoTips() {
                    demoTips.setSelected(false);
                    demoTips.setEnabled(true);
                }

                private void disableDemoTips() {
                    demoTips.setEnabled(false);
                }

                private void slideOutDemoPanel() {
                    // Shifts by qrLayout's width from the current position: after the intro
                    // reaches 0, a panel 300 px wide with a 200 px qrLayout ends at translationX
                    // 200, the same closed spot toggleDemoPanel uses.
                    demoClassLayout
                            .animate()
                            .translationXBy(qrLayout.getWidth())
                            .setDuration(200)
                            .setStartDelay(1000)
                            .withEndAction(() -> enableDemoTips())
                            .start();
                }

                @Override
                public void onGlobalLayout() {
                    demoClassLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    demoClassLayout.setVisibility(View.VISIBLE);
                    // 隐藏以初始屏幕外
                    demoClassLayout.setAlpha(0.f);
                    // Offsetting by the panel's own width puts it fully to the right of its
                    // laid-out place before the fade-in starts.
                    demoClassLayout.setTranslationX(demoClassLayout.getWidth());

                    // After 1000 ms it fades in and slides to 0 over 500 ms with the tips text
                    // disabled, so taps cannot start a toggle mid-animation; it then waits another
                    // 1000 ms, slides partly out and re-enables the tips.
                    demoClassLayout
                            .animate()
                            .alpha(1.f)
                            .translationX(0)
                            .setDuration(500)
                            .setStartDelay(1000)
                            .withStartAction(() -> disableDemoTips())
                            .withEndAction(() -> slideOutDemoPanel())
                            .start();
                }
            });
        }

        private void fillTabs(List<CourseTitleImgBean> courseTitles) {
            // Clearing first keeps repeated binds from stacking tabs; TabLayout selects the first
            // tab added to an empty layout, which fires onTabSelected and loads the first title's
            // image.
            titleTabs.removeAllTabs();

            for (CourseTitleImgBean title: courseTitles) {
                // The inflated root must be a TextView with id tv_text, because findViewById on
                // the custom view also matches the view itself.
                TextView tabItem = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_course_content, null);
                tabItem.setText(title.getTitle());
                TabLayout.Tab tab = titleTabs.newTab();
                tab.setCustomView(tabItem);
                tab.setTag(title);
                titleTabs.addTab(tab);
            }
        }

        private void detachObserver(FragmentActivity activity, BaseDialog unused) {
            // Removes the observers registered with this activity on this view model's LiveData,
            // which here is the bindCourse observer added in the constructor.
            viewModel.getCourseLiveData().removeObservers(activity);
        }

        private void fillDetailSpan(TextView tv, CourseDetailBean detail) {
            // SpanUtils styles the most recent append, so only the value gets the sub-content
            // color and the title keeps the TextView's default.
            SpanUtils.with(tv)
                    .append(detail.getTitle())
                    .append(detail.getValue())
                    .setForegroundColor(ColorUtils.getColor(R.color.text_sub_content))
                    .create();
        }

        private void bindCourse(PerviewCourseBean course) {
            courseTitle.setText(course.getCourseTitle1());

            List<CourseDetailBean> details = course.getCourseDetail();
            // Detail rows are rebuilt on each bind, one inflated TextView per CourseDetailBean.
            contentLayout.removeAllViews();
            for (CourseDetailBean detail: details) {
                TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_course_perview_content, null);
                fillDetailSpan(tv, detail);
                contentLayout.addView(tv);
            }

            courseTitles = course.getCourseTitleImg();
            // 先加载Tab
            fillTabs(courseTitles);

            // 先加载视频封面
            Glide.with(videoCover).load(course.getCoverUrl())
                    .transform(new RoundedCornersTransformation(AutoSizeUtils.dp2px(getContext(), 12)))
                    .into(videoCover);

            // Without a QR code URL the demo panel keeps its layout visibility and no intro is set
            // up; the tips text is replaced only when QR content is also present, rendered as
            // HTML.
            if (!StringUtils.isEmpty(course.getQrCodeFileUrl())) {
                demoClassLayout.setVisibility(View.VISIBLE);
                Glide.with(demoQr).load(course.getQrCodeFileUrl()).into(demoQr);
                if (!StringUtils.isEmpty(course.getQrCodeContent())) {
                    qrTips.setText(Html.fromHtml(course.getQrCodeContent()));
                }
                setupDemoPanelAnimation();
            }

            // onClick reads this for the video and cover URLs.
            this.course = course;
        }

        @Override
        public BaseDialog buildAndShow() {
            // Shows the dialog, then requests the course again; each response reaches bindCourse
            // through the observer and rebuilds the views.
            BaseDialog dialog =  super.buildAndShow();
            viewModel.loadCourse(courseId);
            return dialog;
        }

        @NonNull
        @Override
        public ViewModelStore getViewModelStore() {
            return viewModelStore;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.cl_root) {
                // Background taps honour the cancelable flag, while the close icon dismisses
                // regardless.
                if (isCancelable()) dismiss();
            } else if (id == R.id.iv_close_preview) {
                dismiss();
            } else if (id == R.id.iv_video || id == R.id.ll_play) {
                // Opens the video player with the course's video and cover URLs, using a
                // transition bundle built from the cover view.
                if (course != null) KlzzNavigator.getInstance(getContext()).withBundle(CommonVideoActivity.makeTransitionBundle(getHostActivity(), videoCover, videoCover))
                        .toCommonVideoDefault(course.getVideoUrl(), course.getCoverUrl());
            } else if (id == R.id.tv_demoTips) {
                toggleDemoPanel(!demoShown);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
