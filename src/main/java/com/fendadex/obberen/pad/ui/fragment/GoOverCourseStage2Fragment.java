/*
 * Hosts a review game that runs in Laya from local storage, with native arrow buttons, a star
 * counter and a thermometer progress bar around it. initView2 binds the views, and initData2 reads
 * the GoOverStage2InfoBean stored by newInstance and sets up the shared state. After that the game
 * reports back through three channels: mate callbacks for screenshots, communication callbacks for
 * answers, timeouts, progress and completion, and a LayaEventAdapter for audio, video and page
 * status. Answers go to the view model as GoOverBean objects, and the result of a screenshot
 * upload opens a reward or regret overlay whose continue action moves to the next page. Finishing
 * the game posts an H5 message with the latest finish count and log id, then leaves the page.
 */
package com.fendadex.obberen.pad.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.image.CircleBorderTransformation;
import com.fendadex.common.laya.LayaCallDispatcher;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.json.JsonBuilder2;
import com.fendadex.common.viewmodel.ErrorObserver;
import com.fendadex.js.LayaReceive;
import com.fendadex.obberen.core.util.BitmapUtils;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.EventTracker2;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.GoOverAnswerResultBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.mate.CaptureScreenData;
import com.fendadex.obberen.pad.bean.pagedata.GoOverStage2InfoBean;
import com.fendadex.obberen.pad.bean.request.GoOverBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.bridge.command.NoticeCommands;
import com.fendadex.obberen.pad.helper2.bridge.command.PageCommands;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.ui.dialog2.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.OceanMessageDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.eyeprotect.RegretMaskView;
import com.fendadex.obberen.pad.ui.eyeprotect.RewardsMaskView;
import com.fendadex.obberen.pad.ui.eyeprotect.StarRewardView;
import com.fendadex.obberen.pad.ui.eyeprotect.SucceedMaskView;
import com.fendadex.obberen.pad.ui.eyeprotect.TimeoutMaskView;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.fendadex.obberen.pad.ui.view.ThermometerProgress;
import com.fendadex.obberen.pad.utils.command.bean.UpdateLessonStatusBean;
import com.fendadex.obberen.pad.utils.command.receive.communication.CommandReceiver;
import com.fendadex.obberen.pad.utils.command.receive.communication.goover.GoOverCommunicationParser;
import com.fendadex.obberen.pad.utils.command.receive.mate.Laya2NativeMate;
import com.fendadex.obberen.pad.utils.command.receive.mate.MateCallback;
import com.fendadex.obberen.pad.view_model.GoOverCourseStage2ViewModel;

import java.io.File;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class GoOverCourseStage2Fragment extends KlzzBaseLayaFragment
  implements View.OnClickListener
{
  private ImageView leftButton;
  private GoOverStage2InfoBean stageInfo;
  /**
   * True while the Laya page is in answering mode, as reported by onModeChanged. The right arrow
   * submits a skip only while this is set.
   */
  private boolean answerOpen;
  private FrameLayout layaShadow;
  /**
   * currentPage and pageCount come from the first two entries of each lesson status update. The
   * button rules treat them as 1-based: page 1 disables the left arrow, and page == pageCount
   * disables the right one.
   */
  private int currentPage;
  private int pageCount;
  private LessonType stageType;
  /**
   * Highest page reached so far; it only grows. It keeps the right arrow enabled after the user
   * steps back from a later page.
   */
  private int maxPage;
  /**
   * Starts from the bean and is replaced by the value loaded in onComplete. When it is nonzero,
   * the right arrow is enabled on every page but the last.
   */
  private int finishCount;
  private ImageView backButton;
  private int reviewType;
  private GoOverCourseStage2ViewModel viewModel;
  private int subjectId;
  private ImageView rightButton;
  /**
   * Set only from the stage reload in onComplete, and sent only in the finish message.
   */
  private int userReviewLogId;
  private ThermometerProgress progressView;
  /**
   * Running star total shown in starCountText; it starts at zero and grows by each awarded score.
   */
  private int starCount;
  private TextView starCountText;
  /**
   * Set when the cloud animation ends, and used as the start of the durations tracked on exit and
   * on completion.
   */
  private long pageStartTime;
  private boolean fullScore;
  /**
   * Set each time answering mode opens; submitAnswerWithElapsed measures whole seconds from it.
   */
  private long answerStartTime;
  private ImageView userIconView;
  /**
   * Highest percentage shown on the bar; onProgress never lets it go down.
   */
  private float progressPercent;

  /**
   * Computes whole seconds since answering opened (12 400 ms gives 12) but submits them as a skip,
   * so submitAnswer records answer 2 with time 0. It then asks the game for the next page; this is
   * the continue action of the overlays and of the right arrow while answering.
   */
  private void submitAnswerWithElapsed()
  {
    submitAnswer((int)((System.currentTimeMillis() - answerStartTime) / 1000L), false, true);
    PageCommands.nextPage();
  }

  private void goPrevious()
  {
    getLayaController().stop();
    PageCommands.prevPage();
  }

  /**
   * Encodes the answer as 2 for skipped, 1 for correct and 0 for wrong, and keeps the duration
   * only when not skipped. A correct answer after 8 s sends answer 1 and timeLong 8; a skip sends
   * 2 and 0 whatever the duration. The current page goes out as the question index.
   */
  private void submitAnswer(int duration, boolean isCorrect, boolean isSkipped)
  {
    GoOverBean bean = new GoOverBean();
    bean.setSubjectId(subjectId);

    int answer = isSkipped ? 2 : (isCorrect ? 1 : 0);
    bean.setAnswer(answer);

    int timeLong = isSkipped ? 0 : duration;
    bean.setTimeLong(timeLong);
    bean.setQuestionIndex(currentPage);

    viewModel.processAnswer(bean);
  }

  /**
   * On success with getScoreStatus 1, the reward view is built with the old total and the award
   * before the total is raised: 10 stars plus 3 builds the view with 10 and 3, then shows 13.
   * Other successes build the view with zeros. A failure shows the regret view, whose first action
   * resets the pages and whose second submits a skip.
   */
  private void showResultDialog(boolean isSuccess, GoOverAnswerResultBean resultBean)
  {
    if (isSuccess)
    {
      if (resultBean.getGetScoreStatus() == 1)
      {
        int scoreNum = resultBean.getGetScoreNum();
        StarRewardView rewardView = new StarRewardView(getLayaController(), starCount, scoreNum, this::submitAnswerWithElapsed);
        attachLayaView(rewardView);
        starCount += scoreNum;
        starCountText.setText(String.valueOf(starCount));
      }
      else
      {
        StarRewardView rewardView = new StarRewardView(getLayaController(), 0, 0, this::submitAnswerWithElapsed);
        attachLayaView(rewardView);
      }
    }
    else
    {
      RegretMaskView regretView = new RegretMaskView(getLayaController(), this::onFinishNext, this::onFinishReview);
      attachLayaView(regretView);
    }
  }

  /**
   * Sends the finish count, review log id, subject and review type as the param of an H5 message
   * on the laya_js_h5message bus key, then leaves the page. finishCount and userReviewLogId hold
   * whatever onComplete last loaded, or their initial values if no reload has arrived.
   */
  private void sendFinishMessage()
  {
    String message = H5Message.create("open_ReviweCourseGetOutClass")
    .addDataProperty("module", "check_and_evaluate")
    .addDataProperty("page", "assessment_center")
    .addDataProperty("returnCode", Integer.valueOf(0))
    .addDataProperty("type", "H5")
    .addDataProperty("param",
            JsonBuilder2.create()
        .putValue("finishCount", Integer.valueOf(finishCount))
        .putValue("subjectId", Integer.valueOf(subjectId))
        .putValue("userReviewLogId", Integer.valueOf(userReviewLogId))
        .putValue("courseType", Integer.valueOf(reviewType))
        .putValue("cardType", Integer.valueOf(3))
        .putValue("isNew", Integer.valueOf(1))
        .build())
    .setMsgid("msgid1")
    .getJson();
    EventBus.getInstance().post("laya_js_h5message", message);
    callExitPage();
  }

  /**
   * Stores the info bean under params_data, the key initData2 reads back. A fragment created
   * without arguments exits as soon as initData2 runs.
   */
  public static GoOverCourseStage2Fragment newInstance(GoOverStage2InfoBean stageInfo)
  {
    GoOverCourseStage2Fragment fragment = new GoOverCourseStage2Fragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("params_data", stageInfo);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Runs when the cloud transition ends: hides the loading box, shows the game and starts the page
   * timer used by the tracked durations.
   */
  private void onCloudAnimEnd()
  {
    LayaBoxWrapper.postHideEvent();
    showLaya();
    pageStartTime = System.currentTimeMillis();
  }

  /**
   * The userInfo argument is not read. The avatar URL comes from the login service, with the
   * default icon on error and a 2 dp coloured circular border.
   */
  private void loadUserIcon(MyInfoBean userInfo)
  {
    RequestBuilder<Drawable> request = Glide.with(getBaseActivity()).asDrawable()
      .load(RouterServices.getLoginService().getAvatar())
      .error(R.drawable.ic_default_user_icon);

    CircleBorderTransformation transformation = new CircleBorderTransformation
      (AutoSizeUtils.dp2px(getBaseActivity(), 2.0F), ColorUtils.getColor(R.color.bg_FDF475));

    request = request.transform(transformation)
      .diskCacheStrategy(DiskCacheStrategy.ALL);

    // Returning false from both listener methods lets Glide go on to place the image, or the error
    // drawable, into userIconView itself.
    request.addListener(new RequestListener<Drawable>()
      {
        private void updateProgressSubIcon()
        {
          // Snapshots the rendered icon view rather than the loaded drawable, so the progress bar
          // shows the same bordered image.
          Bitmap bitmap = BitmapUtils.fromView(userIconView);
          progressView.setProgressSubIconBitmap(bitmap);
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
        {
          // the icon is copied into the progress bar once it has been drawn
          ThreadUtils.runOnUiThreadDelayed(this::updateProgressSubIcon, 1000L);
          return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
        {
          return false;
        }
      })
      .into(userIconView);
  }

  /**
   * Tracks the exit with the page reached and the time spent on it, then closes the dialog and
   * leaves. onBackPressedSupport registers it as the dialog's cancel listener.
   */
  private void onExitConfirmed(MessageDialog dialog)
  {
    EventTracker2.track(5, "type", ( !fullScore ? "有奖励拿取弹窗" : "无奖励拿取弹窗" ), "courseCategory", stageInfo.getCourseCategory(), "UnitName", stageInfo.getUnitName(), "UnitID", stageInfo.getUnitID(), "courseware_page", currentPage, "timelong", System.currentTimeMillis() - pageStartTime);
    dialog.dismiss();
    callExitPage();
  }

  /**
   * Only tracks and dismisses, so the page stays open.
   */
  private void onExitCancelled(MessageDialog dialog)
  {
    EventTracker2.track(6, "type", ( !fullScore ? "有奖励拿取弹窗" : "无奖励拿取弹窗" ));
    dialog.dismiss();
  }

  /**
   * Regret overlay action that tracks event 7 and resets the game pages; onFinishReview moves on
   * with a skip instead.
   */
  private void onFinishNext()
  {
    EventTracker2.track(7, "courseCategory", stageInfo.getCourseCategory(), "UnitName", stageInfo.getUnitName(), "UnitID", stageInfo.getUnitID());
    PageCommands.reset();
  }

  private void onFinishReview()
  {
    EventTracker2.track(8, "courseCategory", stageInfo.getCourseCategory(), "UnitName", stageInfo.getUnitName(), "UnitID", stageInfo.getUnitID());
    submitAnswerWithElapsed();
  }

  @Override
  public String getLayaUrl()
  {
    String path = StorageUtils.getCommonCourseDir();
    return "file://" + path + File.separator + "index.js?course=" + stageInfo.getGameUrl() + "&loadResMode=1";
  }

  /**
   * Only captureScreenComplete is handled; other actions are ignored.
   */
  @Override
  public MateCallback[] getMateReceivers()
  {
    MateCallback callback = new MateCallback()
      {
        @Override
        public void handle(String action, Laya2NativeMate.Args data, Void extra)
        {
          switch (action)
          {
            case "captureScreenComplete":
              CaptureScreenData screenData = data.parerData(CaptureScreenData.class);
              // A missing payload, a false result or an empty path each skip the upload, so no
              // result overlay appears for that capture.
              if (screenData != null)
                if (screenData.isResult())
                {
                  String filePath = screenData.getFilePath();
                  if (!TextUtils.isEmpty(filePath))
                    uploadScreenshot(currentPage, filePath);
                }
              break;
          }
        }

        // Sends the screenshot for the page captured when the event arrived, under the stage
        // relation id. On failure, a non-cancelable dialog offers a retry, which repeats this call
        // with the same page and path, or moving on, which submits a skip and goes to the next
        // page. On success, the result opens the reward or regret overlay.
        private void uploadScreenshot(final int pageNumber, final String filePath)
        {
          viewModel.uploadAnswer(stageInfo.getRelationId(), pageNumber, filePath).result()
            .observeErrors(GoOverCourseStage2Fragment.this, new ErrorObserver()
            {
              @Override
              protected boolean handleError(Throwable error)
              {
                MessageDialog dialog = MessageDialog.builder(getChildFragmentManager())
                  .setTitle("提示")
                  .setContent("提交答题信息失败，需要重试吗？")
                  .setCancelable2(false)
                  .setCancelText("下一题")
                  .setCancelListener(this::dismissAndSubmitElapsed)
                  .setConfirmText("重试")
                  .setConfirmListener(dialog1 -> retryUpload(pageNumber, filePath, dialog1))
                  .build();

                dialog.show();
                return false;
              }

              private void retryUpload(int pageNumber, String filePath, MessageDialog dialog)
              {
                dialog.dismiss();
                uploadScreenshot(pageNumber, filePath);
              }

              private void dismissAndSubmitElapsed(MessageDialog dialog)
              {
                dialog.dismiss();
                submitAnswerWithElapsed();
              }
            }
          ).observe(GoOverCourseStage2Fragment.this, result -> handleAnswerResult(result));
        }

        private void handleAnswerResult(GoOverCourseStage2ViewModel.AnswerResult result)
        {
          // The answer counts as correct only when the bean in the result holds answer code 1.
          showResultDialog((result.bean.getAnswer() == 1), result.result);
        }
      };

    return new MateCallback[] { callback };
  }

  @Override
  public CommandReceiver[] getCommunicationReceivers()
  {
    GoOverCommunicationParser.ReviewCallback callback = new GoOverCommunicationParser.ReviewCallback()
      {
        // One throttle instance is shared by every onAnswer call on this receiver.
        ClickThrottle throttle = new ClickThrottle
          (500L);

        // Reads the finish count from the launch bean, not from the field updated by onComplete. A
        // zero count shows the rewards view with a fixed award of 30; otherwise it shows the
        // succeed view. Both then send the finish message.
        @Override
        public void onGameFinish()
        {
          CourseVideoViewInstance.getInstance().hideVideo();
          if (stageInfo.getFinishCount() == 0)
          {
            int firstTimeAward = 30;
            RewardsMaskView rewardsView = new RewardsMaskView
              (firstTimeAward, this::sendFinishFromFirstCloud);
            attachLayaView(rewardsView);
          }
          else
          {
            SucceedMaskView succeedView = new SucceedMaskView
              (this::sendFinishFromSucceed);
            attachLayaView(succeedView);
          }
        }

        @Override
        public void onComplete(int courseType, float progress)
        {
          EventTracker.track(15, "courseCategory",
            stageInfo.getCourseCategory(), "UnitName", stageInfo.getUnitName(), "UnitID",
                stageInfo.getUnitID(), "firstTime", ( finishCount == 0 ? "是" : "否" ), "timelong",
                System.currentTimeMillis() - pageStartTime);

          viewModel.loadStage().result()
            .observe(GoOverCourseStage2Fragment.this, bean -> updateReviewState
          (bean));
        }

        private void updateReviewState(GoOverAnswerResultBean bean)
        {
          finishCount = bean.getFinishCount();
          userReviewLogId = bean.getUserReviewLogId();
        }

        // Only duration and isCorrect are used. Answers the throttle refuses are logged and
        // dropped without reaching the view model.
        @Override
        public void onAnswer(int eventType, int questionType, int duration, boolean isTimeout, boolean isCorrect, int score)
        {
          if (throttle.canClick()) {
            submitAnswer(duration, isCorrect, false);
          } else {
            LogUtil.logNativeWarn("答案提交太快");
          }
        }

        // The timeout overlay offers the same two actions as the regret overlay: reset the pages,
        // or submit a skip and go on.
        @Override
        public void onOutTiming()
        {
          TimeoutMaskView timeoutView = new TimeoutMaskView(getLayaController(), this::finishNext, this::finishReview);
          attachLayaView(timeoutView);
        }

        private void sendFinishFromFirstCloud()
        {
          sendFinishMessage();
        }

        private void sendFinishFromSucceed()
        {
          sendFinishMessage();
        }

        // Opening answering mode restarts the answer timer; closing it keeps the old value. The
        // video is hidden in both cases.
        @Override
        public void onModeChanged(boolean isAnswering)
        {
          answerOpen = isAnswering;
          if (answerOpen) {
            answerStartTime = System.currentTimeMillis();
          }
          CourseVideoViewInstance.getInstance().hideVideo();
        }

        private void finishNext()
        {
          EventTracker2.track(7, "courseCategory",
            stageInfo.getCourseCategory(), "UnitName", stageInfo.getUnitName(), "UnitID",
            stageInfo.getUnitID());
          PageCommands.reset();
        }

        private void finishReview()
        {
          EventTracker2.track(8, "courseCategory",
            stageInfo.getCourseCategory(), "UnitName", stageInfo.getUnitName(), "UnitID",
            stageInfo.getUnitID());
          submitAnswerWithElapsed();
        }

        @Override
        public void onProgress(int totalLv, int passedLv)
        {
          // With 5 levels, 2 passed gives 99 × 2 / 4 = 49.5, shown as 49; 4 passed gives 99, and 5
          // passed gives 100. A totalLv of 0, or of 1 with none passed, is logged and ignored.
          if (totalLv == 0) {
            LogUtil.logNativeWarn("关卡进度数据错误,totalLv == 0");
            return;
          }

          // levels before the last one fill the bar up to 99%, the last one to 100%
          float newProgress = (totalLv == passedLv) ? 100.0F : (99.0F * passedLv / (totalLv -
              1));
          if (totalLv != passedLv && totalLv - 1 == 0) {
            LogUtil.logNativeWarn("关卡进度数据错误,totalLv - 1 == 0");
            return;
          }

          // Only increases are applied, so a repeated or lower report leaves the bar unchanged.
          if (progressPercent < newProgress) {
            progressPercent = newProgress;
            progressView.setProgressAnim((int)progressPercent);
          }
        }
      };

    return new CommandReceiver[] { new GoOverCommunicationParser(callback)
      };
  }

  @Override
  public FrameLayout getLayaContainer()
  {
    return layaShadow;
  }

  @Override
  protected int getLayoutId2()
  {
    // Chooses the tablet or phone layout; initView2 looks up the same ids in either.
    return DeviceUtils2.isPad() ? R.layout.fragment_goover_stage2 : R.layout.fragment_goover_stage2_phone;
  }

  @NonNull
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory()
  {
    // The factory is built from subjectId, so subjectId has to be set before the view model is
    // first requested. initData2 assigns it before calling getViewModel.
    return new GoOverCourseStage2ViewModel.ViewModeFactory(subjectId);
  }

  @Override
  protected void initData2()
  {
    // Without arguments there is no info bean, and the rest of this method and the Laya URL depend
    // on it, so the page exits at once.
    if (getArguments() == null) {
      callExitPage();
      return;
    }
    GoOverStage2InfoBean params = (GoOverStage2InfoBean)getArguments().getParcelable("params_data");
    stageInfo = params;

    reviewType = stageInfo.getReviewType();

    // Review type 2 selects the primary lesson type; 1 and any other value fall back to the young
    // type. The choice is also stored in GlobalState and passed to the Laya helper.
    stageType = LessonType.GOOVER_YOUNG;
    if (reviewType == 1) {
      stageType = LessonType.GOOVER_YOUNG;
    } else if (reviewType == 2) {
      stageType = LessonType.GOOVER_PRIMARY;
    }
    GlobalState.pageState = stageType;

    subjectId = stageInfo.getSubjectId();
    int score = stageInfo.getGotScore();
    int totalScore = stageInfo.getTotalScore();
    // Full score when the score already earned reaches the total, e.g. 30 of 30. It picks the
    // wording, the icon and the tracked type label of the exit dialog.
    fullScore = (score >= totalScore);
    finishCount = stageInfo.getFinishCount();
    // When the stage has a nonzero finish count, the bar shows a flag as its target icon.
    if (finishCount != 0) {
      int flagIcon = R.drawable.icon_flag;
      progressView.setTargetIconResource(flagIcon);
    }
    endCloudAnim(this::onCloudAnimEnd);

    viewModel = getViewModel(GoOverCourseStage2ViewModel.class);
    int defaultUserIcon = R.drawable.ic_default_user_icon;
    progressView.setProgressSubIconResource(defaultUserIcon);

    // The avatar is loaded only for a logged-in user; otherwise the default icon set above stays
    // on the bar.
    if (RouterServices.getLoginService().isLoggedIn()) {
      RouterServices.getLoginService().getMyInfoLiveData().observe(this, this::loadUserIcon);
    }

    // Null events are ignored; other events have their params handed to LayaCallDispatcher.
    EventBus.getInstance().subscribe(this, "laya_js_call_key", new EventBus.EventListener<LayaReceive>()
      {
        @Override
        public void onEvent(LayaReceive receive)
        {
          if (receive == null) return;
          LayaCallDispatcher.dispatch(receive.getParams());
        }
      });

    EventTracker.track(14, "courseCategory",
      stageInfo.getCourseCategory(), "UnitName", stageInfo.getUnitName(), "UnitID",
        stageInfo.getUnitID());
  }

  @Override
  protected void initView2()
  {
    layaShadow = (FrameLayout)findView(R.id.laya_shadow);
    backButton = (ImageView)findView(R.id.iv_back_course);
    leftButton = (ImageView)findView(R.id.iv_btnLeft);
    rightButton = (ImageView)findView(R.id.iv_btnRight);

    starCountText = (TextView)findView(R.id.tv_starCount);
    progressView = (ThermometerProgress)findView(R.id.tp_progress);
    userIconView = (ImageView)findView(R.id.iv_userIcon);

    // The debug buttons are wired in every build but made visible only when KLConfigs reports
    // debug mode. They act like the left and right arrows.
    View debugLeftButton = findView(R.id.tv_debugLeft);
    View debugRightButton = findView(R.id.tv_debugRight);

    backButton.setOnClickListener(this);
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    debugLeftButton.setOnClickListener(this);
    debugRightButton.setOnClickListener(this);

    if (KLConfigs.isDebug()) {
      debugLeftButton.setVisibility(View.VISIBLE);
      debugRightButton.setVisibility(View.VISIBLE);
    }

    CourseVideoViewInstance.getInstance().attach(this, layaShadow);
    // Both arrows stay disabled until the first lesson status update says which page is showing.
    leftButton.setEnabled(false);
    rightButton.setEnabled(false);
    progressView.setLevelMode(true);
  }

  @Override
  public boolean onBackPressedSupport()
  {
    // Once the info bean is loaded, back shows a confirmation dialog and consumes the press.
    // Before that, the press falls through to the default handling.
    if (stageInfo != null) {
      EventTracker2.track(4,
        "type", ( !fullScore ? "有奖励拿取弹窗" : "无奖励拿取弹窗" ),
        "courseCategory", stageInfo.getCourseCategory(),
        "UnitName", stageInfo.getUnitName(),
        "UnitID", stageInfo.getUnitID());

      // Text and icon depend on fullScore. The cancel listener leaves the page, and the confirm
      // listener keeps it open.
      OceanMessageDialog dialog = OceanMessageDialog.builder3(getChildFragmentManager())
        .setTitle(
          ( fullScore
        ? "精彩的探险还在等你继续，确定离开嘛？"
        : "差一点就能拿到奖励啦，确定离开吗？" ))
        .setIconRes(( fullScore ? R.drawable.icon_ocean_pictureboat
        : R.drawable.icon_ocean_picture ))
        .setCancelListener(this::onExitConfirmed)
        .setConfirmListener(this::onExitCancelled)
        .build();
      dialog.show();
      return true;
    }
    return super.onBackPressedSupport();
  }

  @Override
  public void onClick(View view)
  {
    // The back icon behaves like the system back button. The right arrow stops the Laya controller
    // first, then submits a skip in answering mode or otherwise sends the all-videos-over notice.
    int id = view.getId();

    if (id == R.id.iv_back_course) {
      onBackPressedSupport();
    }
    else if (id == R.id.iv_btnLeft || id == R.id.tv_debugLeft) {
      EventTracker2.track(3);
      goPrevious();
    }
    else if (id == R.id.iv_btnRight || id == R.id.tv_debugRight) {
      EventTracker2.track(2);
      getLayaController().stop();
      if (answerOpen) {
        submitAnswerWithElapsed();
      } else {
        NoticeCommands.notifyAllVideoOver();
      }
    }
  }

  @Override
  public LayaEventAdapter getLayaCallback()
  {
    return new LayaEventAdapter()
      {
        @Override
        public boolean onPlayAudio(String message, String url)
        {
          // Audio is resolved in the record course dir under the stage version: version 3 with
          // message a.mp3 gives <dir>/3/a.mp3.
          String path = StorageUtils.getRecordCourseDir() + File.separator + stageInfo.getVersion() + File.separator + message;
          getLayaController().playUrlSimple(path, url);
          return true;
        }

        @Override
        public void onUpdateLessonStatus(UpdateLessonStatusBean statusBean)
        {
          // Expects at least two entries: the current page first, the page count second.
          List<Integer> indices = statusBean.getPage();
          currentPage = indices.get(0).intValue();
          pageCount = indices.get(1).intValue();
          if (currentPage > maxPage)
            maxPage = currentPage;
          leftButton.setEnabled(true);
          // On page 3 of 5 after reaching page 4, both arrows are enabled. On page 4 with
          // finishCount 0, the right arrow is disabled. The first page always disables left, and
          // the last page always disables right.
          if (finishCount > 0 || maxPage > currentPage) {
            rightButton.setEnabled(true);
          } else {
            rightButton.setEnabled(false);
          }
          if (currentPage == 1)
            leftButton.setEnabled(false);
          if (currentPage == pageCount)
            rightButton.setEnabled(false);
        }

        @Override
        public void onPlayVideo(String event, String filename, boolean remind, boolean repeat, boolean skippable)
        {
          // The video file is taken from the common course dir. Finishing it sends the
          // all-videos-over notice; closing it sends nothing.
          String path = StorageUtils.getCommonCourseDir() + File.separator + filename;
          File file = new File(path);

          CourseVideoViewInstance.getInstance()
            .playVideo(Uri.fromFile(file), true, false, new CourseVideoViewInstance.OnVideoCompletion()
              {
                @Override
                public void onCompleted()
                {
                  NoticeCommands.notifyAllVideoOver();
                }

                @Override
                public void onClose()
                {
                }
              });
        }
      };
  }

  @Override
  public StageParams createLayaHelper()
  {
    // The young review type maps to 81 and every other lesson type to 82. toJson gives the game
    // the finish count and the total score under the key firistAward. The extra data is the bean's
    // study info parsed as JSON.
    return new StageParams(stageType)
      {
        @Override
        public int getType()
        {
          switch (getStageType())
          {
            case GOOVER_YOUNG:
              return 81;
          }
          return 82;
        }

        @Override
        public JsonObject toJson()
        {
          JsonObject root = new JsonObject();
          root.addProperty("finishCount", finishCount);
          root.addProperty("firistAward", stageInfo.getTotalScore());
          return root;
        }

        @Override
        public JsonObject getExtraData()
        {
          return JsonUtils.parseJsonObject(stageInfo.getStudyInfoData());
        }
      };
  }

  @Override
  public boolean isLayaFixed()
  {
    return true;
  }
}
