/*
 * Shows one answered question from a homework report: the student's own answer image, the
 * reference answer image, an optional plain or HTML explanation and an optional guide video, with
 * buttons for the previous question, the next question and a redo. A factory method packs an
 * AnswerViewBean and a resource list into the arguments. initView2 binds the views and listeners,
 * and initData2 reads the arguments and fills those views, so it must run after initView2. Image
 * loading waits for the first pre-draw so view sizes are known, and the reference image takes its
 * minimum height from the student's image view. Moving between questions is handed to an
 * OnAnswerNavigateListener. A VideoPopup is created on demand and is paused, resumed and closed
 * along with the fragment's lifecycle.
 */
package com.fendadex.think.homework.answer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.hjq.xtoast.OnToastListener;
import com.hjq.xtoast.XToast;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.think.homework.redo.HomeWorkReportAnswerViewFragment.HtmlImageGetter;
import com.fendadex.common.image.RoundedCornersTransformation;
import com.fendadex.think.homework.R;
import com.fendadex.think.homework.HomeworkPlaceholder;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.ui.popwin.VideoPopup;
import com.fendadex.obberen.pad.upload.CaptureUploadManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

public class AnswerViewFragment extends KlzzBaseFragment<CommonActivity> implements View.OnClickListener, CourseResourceDownloader.CacheClearCallback {
    private ImageView mineAnswerView;
    private ImageView repeatView;
    private ImageView rightAnswerView, showAnswerView, arrowView, showVideoView;
    private ImageView previewButton, nextButton;
    private ImageView statusView;
    /**
     * Stays null until the video button is first pressed, so every use checks both null and
     * isShow.
     */
    private VideoPopup videoPopup;
    private String guideVideoPath;
    private NestedScrollView scrollView;
    private TextView indexView,titleView;
    private TextView descTipsView, descView,specialistView;
    /**
     * Holds the HTML image getter's subscriptions so onDestroyView can dispose them; it stays null
     * when the description is plain text.
     */
    private CompositeDisposable htmlDisposable;
    private AnswerViewBean answerBean;
    /**
     * When non-empty, a redo downloads these resources before forwarding, and forwardActivity
     * reports their presence to the navigator.
     */
    private ArrayList<ResourceConfigBean> resources;
    private int evdId;
    /**
     * position is the zero-based question index; listSize is added to it when opening the homework
     * page.
     */
    private int position, listSize;
    /**
     * Zero means not yet measured; updateArrowVisibility measures it on its first call and keeps
     * it after that.
     */
    private float arrowScrollThreshold;
    private OnAnswerNavigateListener navigateListener;
    private String gameUrl;
    private String title;

    public void setNavigateListener(OnAnswerNavigateListener navigateListener) {
        this.navigateListener = navigateListener;
    }

    /**
     * Scales by screen density and rounds half up through truncation: 6 at density 2.75 gives 16.5
     * + 0.5 = 17.
     */
    private int dpToPx(float px) {
        float density = Utils.getApp().getResources().getDisplayMetrics().density;
        return (int) (px * density + 0.5f);
    }

    /**
     * Closes the popup only while it is showing; onDestroyView calls this so the popup does not
     * outlive the view.
     */
    public void dismiss() {
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.cancel();
        }
    }

    /**
     * Stops and closes any playing video and shows the video button again before leaving. In
     * normal mode it posts two bus events, then opens the homework page at position + listSize. In
     * special mode it opens the evaluation page with the params string instead. answerBean must be
     * non-null here.
     */
    @LogTag
    private void forwardActivity() {
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.pauseVideo();
            videoPopup.cancel();
            showVideoView.setVisibility(View.VISIBLE);
        }
        if (!isSpecialMode()) {
            EventBus.getInstance().post("", "destroy_laya_call_key");
            EventBus.getInstance().post(new HomeworkPlaceholder());
            KlzzNavigator.getInstance(getBaseActivity()).toHomeworkWithType(position + listSize, evdId, title, gameUrl,(resources!=null&&resources.size()>0), 0, answerBean.getPartHomeEnum(), answerBean.getSensors());
        } else {
            // isSpecialMode has already confirmed that the key exists, so the empty default is a
            // fallback only.
            String url=getArguments().getString("AnswerViewActivity.params","");
            KlzzNavigator.getInstance(getBaseActivity()).toEvaluationPageWithUrl(url, "AnswerViewFragment");
        }
    }

    private String getTitle(){
        return this.title;
    }

    /**
     * Of the two factories shown, only newInstanceWithParams stores this key, so it alone creates
     * special mode.
     */
    private boolean isSpecialMode() {
        return getArguments() != null && getArguments().containsKey("AnswerViewActivity.params");
    }


    /**
     * Posting to the arrow view defers the start until the view's message queue runs, after it is
     * attached.
     */
    private void startArrowAnimation() {
        arrowView.post(() -> {
            loadArrowAnimation();
        });
    }

    /**
     * The animation repeats forever and restarts from its first frame each time.
     */
    private void loadArrowAnimation() {
        Animation translateAnimation = AnimationUtils.loadAnimation(Utils.getApp(), R.anim.translate_down_animation);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.RESTART);
        arrowView.setAnimation(translateAnimation);
        translateAnimation.start();

    }

    /**
     * The threshold is the vertical window distance between the title and the show-answer button.
     * Inside that distance, the scroll fraction is multiplied by two thirds of the button width.
     * The button and arrow hide once the magnitude passes 30. Example: width 120 gives 80 through
     * integer math, threshold 200 and scrollY 100 give 80 × 0.5 = 40, so both hide.
     */
    private void updateArrowVisibility(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int[] titlePoint = new int[2];
        titleView.getLocationInWindow(titlePoint);
        if (arrowScrollThreshold == 0) {
            int[] showAnswerPoint = new int[2];
            showAnswerView.getLocationInWindow(showAnswerPoint);
            arrowScrollThreshold = Math.abs(titlePoint[1] - showAnswerPoint[1]);
        }
        // Scrolling past the threshold leaves visibility as it was. Event 26 fires on every scroll
        // event inside it while the button is hidden and testId is positive.
        if (scrollY <= arrowScrollThreshold) {
            float alpha = -(showAnswerView.getWidth() * 2 / 3) * (scrollY / arrowScrollThreshold);
            showAnswerView.setVisibility(Math.abs(alpha) > 30 ? View.INVISIBLE : View.VISIBLE);
            arrowView.setVisibility(showAnswerView.getVisibility());
            if (showAnswerView.getVisibility() == View.INVISIBLE && answerBean.getTestId() > 0) {
                ExtraEvent.trackAll(26, "ChallengeLvID", answerBean.getLevel(), "SubjectID", position);
            }
        }
    }

    /**
     * Blocks on get() until the file is downloaded, so it must run off the main thread;
     * loadAnswerImage runs it on the io scheduler. The MIN_VALUE size asks Glide for the original
     * size.
     */
    private File downloadImageFile(String url) throws Exception {
            return Glide.with(this).downloadOnly().load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
    }

    // Images lower than minHeight keep their size; others are scaled to the view width. Both get rounded corners.
    private Bitmap createRoundedBitmap(int minHeight, ImageView imageView, File file) throws Exception{
            // The copy gives a mutable ARGB_8888 bitmap. If the file cannot be decoded, decodeFile
            // returns null and the call throws, and the Rx chain's error handler receives it.
            Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            if (sourceBitmap.getHeight() < minHeight) {
                Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                BitmapShader bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(bitmapShader);
                RectF rectF = new RectF(0f, 0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Path path = new Path();
                // Eight values give an x and y radius of 6dp for each of the four corners.
                path.addRoundRect(rectF, new float[]{dpToPx(6),dpToPx(6),dpToPx(6),dpToPx(6),dpToPx(6),dpToPx(6),dpToPx(6),dpToPx(6),}, Path.Direction.CW);
                canvas.drawPath(path, paint);
                // Detaches the canvas so it no longer holds the result bitmap.
                canvas.setBitmap(null);
                return resultBitmap;
            } else {
                // Example: a 600px-wide view and a 300×400 image give scale 2.0, so the image
                // becomes 600×800 with 16dp corners.
                float scale = imageView.getWidth() / (float) sourceBitmap.getWidth();
                Matrix m = new Matrix();
                m.setScale(scale, scale);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, false);
                BitmapShader bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(bitmapShader);
                RectF rectF = new RectF(0f, 0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawRoundRect(rectF, dpToPx(16), dpToPx(16), paint);
                canvas.setBitmap(null);
                return resultBitmap;
            }

    }

    public static AnswerViewFragment newInstance(AnswerViewBean answerBean, ArrayList<ResourceConfigBean> resources) {
        Bundle args = new Bundle();
        args.putParcelable("AnswerViewFragment_AnswerViewBean", answerBean);
        args.putSerializable("AnswerViewFragment_Resources", resources);
        AnswerViewFragment fragment = new AnswerViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as newInstance, but it also stores the params string, which switches the fragment into
     * special mode.
     */
    public static AnswerViewFragment newInstanceWithParams(AnswerViewBean answerBean, ArrayList<ResourceConfigBean> resources,String paramsJson) {
        Bundle args = new Bundle();
        args.putParcelable("AnswerViewFragment_AnswerViewBean", answerBean);
        args.putSerializable("AnswerViewFragment_Resources", resources);
        args.putSerializable("AnswerViewFragment_Resources", resources);
        args.putString("AnswerViewActivity.params",paramsJson);
        AnswerViewFragment fragment = new AnswerViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The override uses the view's current size, so it needs a laid-out view; the pre-draw
     * listener provides one.
     */
    private void loadImageUri(ImageView view, Uri uri) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.override(view.getWidth(), view.getHeight());
        Glide.with(this).load(uri).apply(requestOptions).transform(new RoundedCornersTransformation(dpToPx(6))).into(view);
    }

    private void loadImageUrl(ImageView view, String url) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.override(view.getWidth(), view.getHeight());
        // A null url becomes an empty string before it reaches Glide.
        Glide.with(getBaseActivity()).load(StringUtils.null2Length0(url)).apply(requestOptions).transform(new RoundedCornersTransformation(dpToPx(6))).into(view);
    }

    /**
     * Sets the minimum height right away so the view keeps its space while loading. The chain then
     * downloads, drops missing files, decodes and rounds on io, and sets the bitmap on the main
     * thread. Errors are only printed, leaving the view's current content.
     */
    private void loadAnswerImage(ImageView imageView, String url, final int minHeight) {
        imageView.setMinimumHeight(minHeight);
        Observable.just(StringUtils.null2Length0(url))
                .map(this::downloadImageFile)
                .filter(file->file!=null&&file.exists())
                .map(file -> createRoundedBitmap(minHeight, imageView, file))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(bitmap->{
                    // FIT_XY stretches the bitmap to the view bounds, so the rounded corners drawn
                    // in the bitmap are scaled with it.
                    if (bitmap.getHeight() < minHeight) {
                        imageView.setMinimumHeight(minHeight);
                    }
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bitmap);
                },Throwable::printStackTrace);

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_answer_view;
    }

    @Override
    protected void initData2() {
        // Without arguments nothing is filled and the arrow animation is not started.
        if (getArguments() == null) return;
        startArrowAnimation();
        this.answerBean = getArguments().getParcelable("AnswerViewFragment_AnswerViewBean");
        this.resources = (ArrayList)getArguments().getSerializable("AnswerViewFragment_Resources");
        // With a null bean the arrow still animates, but every view keeps its layout defaults.
        if (answerBean == null) return;
        // Only normal mode sets this visibility from showRetry; in special mode the button keeps
        // its existing visibility.
        if (!isSpecialMode())
            repeatView.setVisibility(answerBean.getShowRetry() ? View.VISIBLE : View.INVISIBLE);
        this.position = answerBean.getPosition();
        this.listSize = answerBean.getListSize();
        this.gameUrl=answerBean.getGameUrl();
        this.title=answerBean.getTitle();
        this.evdId=answerBean.getEvdId();
        // The index shown is one-based, so position 0 displays as 1.
        indexView.setText(getResources().getString(R.string.report_answer_index, position + 1));
        statusView.setImageResource(answerBean.getAnswerResult() ? R.drawable.ic_gou : R.drawable.ic_cha);
        // The first and last checks are separate, so a one-question report disables both buttons.
        if (position == 0) {
            previewButton.setBackgroundResource(R.drawable.icon_preview_question_unselect);
            previewButton.setEnabled(false);
        }
        if (position == answerBean.getTotal() - 1) {
            nextButton.setBackgroundResource(R.drawable.icon_next_question_unselect);
            nextButton.setEnabled(false);
        }
        String des = answerBean.getAnswerDesc();
        // An empty or null description hides the tips, description and specialist views together.
        if (TextUtils.isEmpty(des)) {
            descTipsView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            specialistView.setVisibility(View.GONE);
        } else {
            // The regex recognises a paired tag such as "<p>hi</p>" or a self-closing tag. Only
            // matching text goes through Html.fromHtml with the image getter; anything else is
            // shown literally.
            if (RegexUtils.isMatch("<(\\S*?)[^>]*>.*?</\\1>|<.*? />", des)) {
                HtmlImageGetter imageGetter = new HtmlImageGetter(this, descView);
                htmlDisposable = imageGetter.getDisposables();
                descView.setText(Html.fromHtml(des, imageGetter, null));
            } else {
                descView.setText(des);
            }
        }


        // Removing itself makes the listener run once, and returning false skips that frame. A
        // remote answer URL wins; otherwise the latest local capture is looked up by a key of uid,
        // work id and one-based position.
        mineAnswerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mineAnswerView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (!TextUtils.isEmpty(answerBean.getMineUrl())) {
                    LogUtil.logNativeInfo("查看图片 加载的url :" + answerBean.getMineUrl());
                    loadImageUrl(mineAnswerView, answerBean.getMineUrl());
                } else {
                    String uid = RouterServices.getLoginService().getUid();
                    int homeWorkId = answerBean.getOnlineWorkId();
                    int evdId = answerBean.getEvdId();
                    // The key is string concatenation. Example: uid "u7", onlineWorkId 0, evdId 42
                    // and position 2 give "u7423"; a positive onlineWorkId takes evdId's place.
                    String path = CaptureUploadManager.getInstance().findLatestFilePath(uid + (homeWorkId > 0 ? homeWorkId : evdId) + (position + 1));
                    LogUtil.logNativeInfo("查看图片 加载本地图片路径 :" + StringUtils.null2Length0(path));
                    File file = new File(path);
                    LogUtil.logNativeInfo("查看图片 本地图片是否存在：" + file.exists());
                    Uri imgUri = Uri.fromFile(file);
                    loadImageUri(mineAnswerView, imgUri);
                }
                // The student's view height is read at pre-draw, after layout, and becomes the
                // reference image's minimum height.
                loadAnswerImage(rightAnswerView, answerBean.getAnswerUrl(), mineAnswerView.getHeight());
                return false;
            }
        });
        // The video button appears only for a non-null, non-empty path; null and "" both hide it.
        guideVideoPath = answerBean.getGuideVideoPath();
        if (guideVideoPath != null && !"".equals(guideVideoPath)) {
            showVideoView.setVisibility(View.VISIBLE);
        } else {
            showVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView2() {
        // getView() must already be non-null here, so this runs after the layout is inflated.
        titleView=getView().findViewById(R.id.tv_title_answer_view);
        mineAnswerView = getView().findViewById(R.id.iv_mine_answer);
        repeatView = getView().findViewById(R.id.iv_repeat_answer);
        // Special mode swaps the redo icon and shows an extra tips text.
        if (isSpecialMode()) {
            repeatView.setImageResource(R.drawable.btn_zygg);
            ((TextView) getView().findViewById(R.id.tv_zylx_tips)).setVisibility(View.VISIBLE);
        }
        indexView = getView().findViewById(R.id.tv_index_answer);
        statusView = getView().findViewById(R.id.iv_status_answer);
        rightAnswerView = getView().findViewById(R.id.iv_right_answer);
        previewButton = getView().findViewById(R.id.iv_preview_answer);
        nextButton = getView().findViewById(R.id.iv_next_answer);
        showAnswerView = getView().findViewById(R.id.iv_show_answer_view);
        arrowView = getView().findViewById(R.id.iv_arrow_answer_view);
        showVideoView = getView().findViewById(R.id.iv_show_answer_video);
        scrollView = getView().findViewById(R.id.scroll_answer);
        descTipsView = getView().findViewById(R.id.tv_desc_tips_answer);
        descView = getView().findViewById(R.id.tv_desc_answer);
        specialistView= getView().findViewById(R.id.tv_specialist);
        // Once, before the first draw, the scroll is reset to the top so the page opens at the
        // question header.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                scrollView.scrollTo(0, 0);
                return false;
            }
        });
        previewButton.setOnClickListener(this);
        showVideoView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        repeatView.setOnClickListener(this);
        // The cast selects NestedScrollView's own listener type for the lambda.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            updateArrowVisibility(scrollView, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Previous and next close any open video and pass the direction and this question's
        // position to the listener. The listener chooses what to show next.
        int id = view.getId();
        if (id == R.id.iv_preview_answer || id == R.id.iv_next_answer) {
                if (videoPopup != null && videoPopup.isShow()) {
                    videoPopup.cancel();
                }
                if (this.navigateListener != null) {
                    this.navigateListener.onNavigate(R.id.iv_next_answer == view.getId(), this.position);
                }
        } else if (id == R.id.iv_repeat_answer) {
                // With resources, forwardActivity runs as the download completion callback and
                // this fragment receives the cache-clear callbacks; without resources it forwards
                // at once.
                if(resources!=null&&resources.size()>0){
                    CourseResourceDownloader.downloadCourse(getBaseActivity(), ResourceType.COURSES,getTitle(),getTitle(), resources, this::forwardActivity,this);
                }else{
                    this.forwardActivity();
                }
        } else if (id == R.id.iv_show_answer_video) {
                // The video button toggles: a showing popup is closed, otherwise a new one is
                // built and shown.
                if (videoPopup != null && videoPopup.isShow()) {
                    videoPopup.cancel();
                } else {
                    videoPopup =  new VideoPopup(getActivity(), guideVideoPath)
                            .setCallback(new VideoPopup.VideoPopupCallback() {
                                @Override
                                public void onPlayStart() {
                                    // Start and finish both report event 28 through different
                                    // ExtraEvent methods, and only outside EXERCISE and PRACTICE
                                    // modes with a positive testId.
                                    if (answerBean.getPartHomeEnum() != PlayMode.EXERCISE && answerBean.getPartHomeEnum() != PlayMode.PRACTICE && answerBean.getTestId() > 0)
                                        ExtraEvent.trackDetails(28, "ChallengeLvID", answerBean.getLevel(), "SubjectID", position);
                                }

                                @Override
                                public void onPlayFinish() {
                                    if (answerBean.getPartHomeEnum() != PlayMode.EXERCISE && answerBean.getPartHomeEnum() != PlayMode.PRACTICE && answerBean.getTestId() > 0)
                                        ExtraEvent.trackArgs(28, "ChallengeLvID", answerBean.getLevel(), "SubjectID", position);
                                }
                            })
                            .setGravity(Gravity.CENTER)
                            .setOnToastListener(new OnToastListener() {
                                @Override
                                public void onShow(XToast toast) {
                                    // Hidden while the popup is showing; onDismiss shows it again.
                                    showVideoView.setVisibility(View.INVISIBLE);
                                    // The sensors JSON is parsed only in EXERCISE mode, or in
                                    // PRACTICE mode when StringUtils.isEmpty(getSensors()) is false. Every other
                                    // case tracks event 27 when testId is positive, then returns.
                                    if (!(answerBean.getPartHomeEnum() == PlayMode.EXERCISE || (answerBean.getPartHomeEnum() == PlayMode.PRACTICE && !StringUtils.isEmpty(answerBean.getSensors())))) {
                                        if (answerBean.getTestId() > 0)
                                            ExtraEvent.trackAll(27, "ChallengeLvID", answerBean.getLevel(), "SubjectID", position);
                                        return;
                                    }
                                    // EXERCISE reports event 55 with the zero-based position,
                                    // while PRACTICE reports event 99 with position + 1.
                                    JsonObject json = JsonUtils.parseJsonObject(answerBean.getSensors());
                                    if (answerBean.getPartHomeEnum() == PlayMode.EXERCISE) {
                                        ExtraEvent.trackAll(55, "grade", JsonUtils.getString(json, "grade"), "topic", JsonUtils.getString(json, "topic"), "stage", JsonUtils.getString(json, "stage"), "questId", position);
                                    } else if (answerBean.getPartHomeEnum() == PlayMode.PRACTICE) {
                                        EventTracker.track(99, "grade", JsonUtils.getString(json, "grade"), "difficulty", JsonUtils.getString(json, "difficulty"), "stage", JsonUtils.getString(json, "stage"), "questId", position + 1);
                                    }
                                }

                                @Override
                                public void onDismiss(XToast toast) {
                                    showVideoView.setVisibility(View.VISIBLE);
                                }
                            }).show();
                }
        }
        // Records the click for analytics after whichever branch ran, including clicks that had no
        // matching id.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismiss();
        if(htmlDisposable!=null){
            htmlDisposable.dispose();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (videoPopup != null && videoPopup.isShow()) {
                videoPopup.getView().setVisibility(View.VISIBLE);
                videoPopup.resumeVideo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.getView().setVisibility(View.VISIBLE);
            videoPopup.resumeVideo();
        }
    }

    @Override
    public void onStop() {
        if (videoPopup != null && videoPopup.isShow()) {
            videoPopup.pauseVideo();
        }
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser&&scrollView!=null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * isNext is true for the next button and false for the previous one; position is the
     * zero-based index of the question currently shown.
     */
    public interface OnAnswerNavigateListener {
        void onNavigate(boolean isNext, int position);
    }

    /**
     * Cache-clear notifications from CourseResourceDownloader need no work here; the redo
     * continues through the forwardActivity callback passed with them.
     */
    @Override
    public void onClearStart() {

    }

    @Override
    public void onClearFinished() {

    }
}
