/*
 * Full-screen image viewer. newIntent packs a URL list and a start index into extras, and initData
 * reads them back. initData then fills a ViewPager with one ImageFragment per URL and keeps the
 * index label and arrow buttons in step. currentIndex is the shared state: page-selection
 * callbacks write it, and the arrow clicks step from it. A missing or empty list finishes the
 * activity at once. Single taps on an image come back through
 * OnFragmentInteractionListener.onClick.
 */
package com.fendadex.common.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendadex.common.R;
import com.fendadex.common.log.AppLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhihu.matisse.listener.OnFragmentInteractionListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 图片查看器
 *
 */
public class CommonImageViewerActivity extends CommonActivity implements OnFragmentInteractionListener, View.OnClickListener {
    /**
     * These keys are written by newIntent and read by initData, so both sides must use the same
     * constants.
     */
    public static final String EXTRA_IMGS = "params_imgs";
    public static final String EXTRA_INDEX = "params_index";
    ImageView closeButton;
    ImageView leftButton;
    ImageView rightButton;
    TextView indexText;
    ViewPager viewPager;

    /**
     * Same list object the pager adapter reads; updateIndex and the arrow clicks rely on its size.
     */
    private ArrayList<String> imageUrls;
    /**
     * Position of the page on screen, kept current by onPageSelected and read by the arrow clicks.
     */
    private int currentIndex;

    /**
     * ImageFragment throws in onAttach unless its host implements OnFragmentInteractionListener. Single taps on an image
     * arrive here.
     */
    @Override
    public void onClick() {

    }

    public void onViewClicked(View view) {
    }

    /**
     * 跳转
     *
     * @param imageUrls images
     * @return intent
     */
    public static Intent newIntent(Context context, ArrayList<String> imageUrls, int index) {
        final Intent intent = new Intent(context, CommonImageViewerActivity.class);
        intent.putExtra(EXTRA_IMGS, imageUrls);
        intent.putExtra(EXTRA_INDEX, index);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_image_viewer;
    }

    /**
     * Relies on initView having already bound viewPager, both arrows and indexText, since
     * updateIndex touches them.
     */
    @Override
    protected void initData() {
        imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMGS);

        // With nothing to page through, the activity finishes and returns before any adapter is
        // attached or updateIndex runs.
        if (imageUrls == null || imageUrls.isEmpty()) {
            AppLog.warn("CommonImageViewerActivity", "params_imgs empty");
            finish();
            return;
        }

        // Falls back to page 0 when the extra is absent.
        currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(imageUrls, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The listener is added before setCurrentItem, so a jump to a non-zero start index also
        // updates the label through onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentIndex = i;
                updateIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(currentIndex, false);
        // Jumping to page 0 on a fresh pager raises no selection callback, so the label and arrows
        // are set directly here.
        updateIndex(currentIndex);

        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the scale-in animation plays once on the
                // first layout pass and not on every later one.
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Animation animation = AnimationUtils.loadAnimation(CommonImageViewerActivity.this, R.anim.dialog_scale_in);
                viewPager.setAnimation(animation);
                animation.start();
            }
        });
    }

    @Override
    protected void initView() {
        closeButton = (ImageView) findViewById(R.id.iv_exit);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        indexText = (TextView) findViewById(R.id.tv_index);
        viewPager = (ViewPager) findViewById(R.id.viewPager2);

        closeButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressedSupport() {
        close();
    }

    private void close() {
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_exit) {
            close();
        } else if (id == R.id.iv_left) {
            // Clamped at 0, so pressing left on the first page asks for page 0 again rather than a
            // negative page.
            int l = currentIndex - 1;
            if (l < 0) {
                l = 0;
            }
            viewPager.setCurrentItem(l);
        } else if (id == R.id.iv_right) {
            int r = currentIndex + 1;
            if (r > imageUrls.size()) {
                r = imageUrls.size();
            }
            viewPager.setCurrentItem(r);
        }
        // Reached after every branch, so each click is tracked even when the id matches none of
        // the three buttons.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void updateIndex(int index) {
        // On the first page the left arrow hides, and the right shows only if more pages follow.
        // On the last page the right arrow hides, and pages in between show both. With one image,
        // index 0 takes the first branch, so both arrows are hidden.
        if (index == 0) {
            leftButton.setVisibility(View.INVISIBLE);
            if (imageUrls.size() > 1) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
            }
        } else if (index == imageUrls.size() - 1) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }

        // The label is 1-based: index 2 of 5 images reads "3/5".
        indexText.setText(String.format("%d/%d", index + 1, imageUrls.size()));
    }


    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, and
     * builds each page from that position's URL.
     */
    class ImagePagerAdapter extends FragmentPagerAdapter {
        private List<String> imageUrls;

        public ImagePagerAdapter(List<String> imageUrls, @NonNull FragmentManager fm) {
            // Only the selected page's fragment reaches RESUMED; the other pages stop at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(imageUrls.get(position));
        }
    }
}
