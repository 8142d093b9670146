/*
 * Shows four agreement documents in a ViewPager, with a grid of tabs that mirrors the selected
 * page and a hint line that switches between the domestic and overseas versions. The region is the
 * static flag isChina, which every AgreementFragment reads through updateRegion and which
 * onDestroy resets to true. initData uses the views that initView finds, so it must run after
 * initView; it reads the intent extras, pages to the requested agreement and then attaches the tab
 * adapter. A tab click goes through onClick to the pager, and each page change updates
 * currentIndex and repaints the tabs. A region switch flips the flag and makes only the current
 * fragment convert its agreement name and reload.
 */
package com.fendadex.think.mainpage.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.core.spans.SpanFactory;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Arrays;
import java.util.List;

@Route(path = "/mainpage/agreement")
public class AgreementContainerActivity extends LottieAnimationActivity implements View.OnClickListener {

    private GridLayout contentGrid;
    private ViewPager contentPager;
    private AgreementTabAdapter tabAdapter;
    /**
     * Tab labels, one per grid tab. Each tab's tag holds the pager position it opens.
     */
    private final String[] agreementNames;
    /**
     * Names used by resolveAgreementIndex to turn the agreement name from the intent into a page
     * index.
     */
    private final String[] apiAgreementNames;
    /**
     * Kept equal to the pager position by onPageSelected. showCurrentAgreement reads it to find
     * the visible fragment.
     */
    private int currentIndex = 0;
    private Fragment[] fragments;
    private TextView regionTipsView;
    private ImageView courseTimeView;

    /**
     * Static, so it is shared with AgreementFragment.updateRegion and with any other instance.
     * initData sets it from the intent, switchRegion flips it and onDestroy resets it to true.
     */
    public static boolean isChina = true;

    private TextView agreementTitleView;
    private final String[] foreignApiAgreementNames;

    /**
     * Activity resources are not available before the context is attached, so the string arrays
     * are read through the application instead.
     */
    public AgreementContainerActivity() {
        Resources resources = Utils.getApp().getResources();
        agreementNames = resources.getStringArray(R.array.agreement);
        apiAgreementNames = resources.getStringArray(R.array.agreement_for_api);
        foreignApiAgreementNames = resources.getStringArray(R.array.foreign_agreement_for_api);
    }

    /**
     * The cast holds because createAgreementFragments builds only AgreementFragment pages.
     * toAgreementTitle converts the name to the other region's name and flips the fragment's own
     * region flag, so the fragment is back in step with isChina before it reloads.
     */
    private void showCurrentAgreement() {
        AgreementFragment currentFragment = (AgreementFragment) fragments[currentIndex];
        String name = currentFragment.getAgreementName();
        AppLog.verbose("executeShowAgreement", name + " " + currentIndex);
        currentFragment.setAgreementName(currentFragment.toAgreementTitle(name));
        currentFragment.loadAgreementContent();
        showAgreementHint();
    }

    /**
     * A null name opens page 0. The name matching the fourth fragment's title maps to index 3. Any
     * other name is looked up in apiAgreementNames, and a miss gives indexOf -1, which Math.max
     * turns into 0.
     */
    private int resolveAgreementIndex(String agreementName) {
        if (agreementName == null) {
            return 0;
        }
        int index = -1;
        if (agreementName.contains("备案公示文件")) {
            index = 3;
        } else {
            List<String> agreementNameList = Arrays.asList(apiAgreementNames);
            index = agreementNameList.indexOf(agreementName);
        }
        return Math.max(index, 0);
    }

    /**
     * The extra keys must match the ones initData reads back.
     */
    public static Intent newIntent(String agreementName, boolean isChina) {
        Intent intent = new Intent(Utils.getApp(), AgreementContainerActivity.class);
        intent.putExtra("params_agreement", agreementName);
        intent.putExtra("params_is_china", isChina);
        return intent;
    }


    /**
     * Array order fixes the pager positions 0 to 3. Each fragment copies isChina into its
     * arguments when it is created.
     */
    private Fragment[] createAgreementFragments() {
        return new Fragment[]{
                AgreementFragment.newInstance("用户协议", isChina),
                AgreementFragment.newInstance("隐私协议", isChina),
                AgreementFragment.newInstance("儿童隐私协议政策", isChina),
                AgreementFragment.newInstance("备案公示文件", isChina),
        };

    }

    /**
     * The text names the opposite region as the one to tap for, and the tappable part calls
     * switchRegion with the opposite flag. The tap only works because initView gives
     * regionTipsView a LinkMovementMethod.
     */
    private void showAgreementHint() {
        SpanFactory.create("如果您是").append(isChina ? "海外用户" : "国内用户")
                .append("，").append("点击这里").color(ColorUtils.getColor(R.color.text_49ffec))
                .clickable(new ClickableSpan() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(@NonNull View widget) {
                        switchRegion(!isChina);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setUnderlineText(true);
                    }
                })
                .append("查看相关协议并确认")
                .into(regionTipsView);
        agreementTitleView.setText(isChina ? "国内用户相关协议确认" : "海外用户相关协议确认");
        regionTipsView.setVisibility(View.VISIBLE);
    }


    /**
     * Only the current page reloads here. The other pages fall out of step with isChina until
     * their own updateRegion runs when they resume or become visible.
     */
    private void switchRegion(boolean chinaChanged) {
        isChina = chinaChanged;
        showCurrentAgreement();
    }

    @Override
    protected int getLayoutId() {
        return DeviceUtils2.isPad() ? R.layout.activity_agreement : R.layout.activity_agreement_phone;
    }

    @Override
    protected void initData() {
        String agreementName = getIntent().getStringExtra("params_agreement");
        // The region defaults to domestic when the extra is absent.
        isChina = getIntent().getBooleanExtra("params_is_china", true);

        int index = resolveAgreementIndex(agreementName);
        // initView already drew the hint with the flag as it stood before the intent was read. The
        // hint is redrawn only when the extra turned the flag to false.
        if (!isChina) {
            showAgreementHint();
        }
        // The pager is set before tabAdapter exists, which is why onPageSelected checks it for
        // null. The adapter is then built with the same index, so the matching tab starts
        // highlighted.
        contentPager.setCurrentItem(index);
        tabAdapter = new AgreementTabAdapter(agreementNames, index, this);
        contentGrid.setAdapter(tabAdapter);
    }

    @Override
    protected void initView() {
        ExtraEvent.trackAll(31);
        enterProgressCloudAnim(new AnimationEndListener() {
            @Override
            public void endAnimation() {
                disperseCloudAnim();
            }
        });

        courseTimeView = findViewById(R.id.iv_mmears_course_time_views);
        contentGrid = findViewById(R.id.gl_content_setting_views);
        contentPager = findViewById(R.id.vp_content_setting_views);
        findViewById(R.id.iv_finish_setting_views).setOnClickListener(this);
        courseTimeView.setOnClickListener(this);
        // The view is hidden here and hidden again on every page change.
        courseTimeView.setVisibility(View.GONE);
        regionTipsView = findViewById(R.id.tv_regionTips);
        // LinkMovementMethod lets the ClickableSpan in the hint receive taps. The transparent
        // highlight hides the press highlight.
        regionTipsView.setMovementMethod(LinkMovementMethod.getInstance());
        regionTipsView.setHighlightColor(ColorUtils.getColor(R.color.transparent));
        agreementTitleView = findViewById(R.id.iv_agreement_title);
        fragments = createAgreementFragments();
        AgreementPagerAdapter adapter = new AgreementPagerAdapter(fragments, getSupportFragmentManager());
        // A limit equal to the page count keeps all four fragments alive, so the adapter does not
        // destroy pages as the user moves between them.
        contentPager.setOffscreenPageLimit(fragments.length);
        contentPager.setAdapter(adapter);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                courseTimeView.setVisibility(View.GONE);
                currentIndex = position;
                // The null check covers the setCurrentItem call in initData, which runs before the
                // tab adapter is created.
                if (tabAdapter != null) {
                    tabAdapter.select(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        showAgreementHint();
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_finish_setting_views) {
            finish();
        } else if (id == R.id.setting_bottom) {
            int pagerIndex = (int) v.getTag();
            contentPager.setCurrentItem(pagerIndex, false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns the prebuilt fragment instances by position instead of creating new ones.
     */
    private static class AgreementPagerAdapter extends FragmentStatePagerAdapter {

        private Fragment[] fragments;

        public AgreementPagerAdapter(Fragment[] fragments, @NonNull FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }

    /**
     * Builds one pill-shaped label per agreement and highlights the selected one. A selectedIndex
     * of -1 makes getView highlight tab 0 instead.
     */
    protected static class AgreementTabAdapter extends GridAdapter {
        private final String[] labels;
        private int selectedIndex;
        private final View.OnClickListener itemClickListener;
        /**
         * Clicks that come within 300 ms of an accepted click are dropped.
         */
        private ClickThrottle clickThrottle = new ClickThrottle(300L);
        /**
         * The last parent given to getView, which select uses to repaint. It is null before any
         * tab is built.
         */
        private ViewGroup tabParent;

        AgreementTabAdapter(String[] options, int selectedIndex, View.OnClickListener listener) {
            itemClickListener = listener;
            this.selectedIndex = selectedIndex;
            labels = options;
        }

        private int dpToPx(float dp) {
            DisplayMetrics displayMetrics = Utils.getApp().getResources().getDisplayMetrics();
            // Rounds half up. For example, 55 dp at density 1.5 gives 82.5, plus 0.5 is 83 px.
            return (int) (dp * displayMetrics.density + 0.5f);
        }

        private void select(int index) {
            selectedIndex = index;
            if (tabParent == null) return;
            paintTabs(tabParent);
        }

        /**
         * Matches tabs to selectedIndex by their tag, not by child order. Every child must be an
         * EasyTextView with an Integer tag.
         */
        private void paintTabs(ViewGroup parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                EasyTextView childItem = (EasyTextView) parent.getChildAt(i);
                int index = (int) childItem.getTag();

                childItem.setViewBackgroundColor(index == selectedIndex ? Color.WHITE : Color.TRANSPARENT);
                childItem.setTextColor(index == selectedIndex ? ColorUtils.getColor(R.color.bg_dialog) : Color.WHITE);
            }
        }

        @SensorsDataInstrumented
        private void onTabClicked(int pos, ViewGroup parent, View v) {
            // A tap on the tab that is already selected is only tracked.
            if (selectedIndex == pos) {
                //ignore selected item
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!clickThrottle.canClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            selectedIndex = pos;
            // The listener is the activity's onClick, which pages the pager. selectedIndex is
            // already updated, so the select call from onPageSelected repaints the same state.
            itemClickListener.onClick(v);

            paintTabs(parent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            EasyTextView tab = new EasyTextView(parent.getContext());
            tabParent = parent;
            tab.setId(R.id.setting_bottom);
            tab.setViewBackgroundRectangleShape();
            // The 333 dp radius is far more than half the 55 dp height, so the tab ends are fully
            // round.
            tab.setCornerPixel(dpToPx(333));
            tab.setText(labels[position]);
            tab.setTextSize(DeviceUtils2.isPad() ? 18 : 25);
            // -1 is MATCH_PARENT, so each tab fills the width of its grid cell.
            tab.setLayoutParams(new ViewGroup.LayoutParams(-1, dpToPx(55)));
            tab.setGravity(Gravity.CENTER);
            tab.setTag(position);
            if (selectedIndex != -1) {

                tab.setTextColor(position == selectedIndex ? ColorUtils.getColor(R.color.bg_dialog) : Color.WHITE);
                tab.setViewBackgroundColor(position == selectedIndex ? Color.WHITE : Color.TRANSPARENT);

            } else {
                tab.setTextColor(position == 0 ? ColorUtils.getColor(R.color.bg_dialog) : Color.WHITE);
                tab.setViewBackgroundColor(position == 0 ? Color.WHITE : Color.TRANSPARENT);
            }
            tab.setOnClickListener((v) -> {
                onTabClicked(position, parent, v);
            });
            return tab;
        }

        @Override
        public int getCount() {
            return labels.length;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared static flag so it reads domestic once this screen is gone.
        isChina = true;
    }
}
