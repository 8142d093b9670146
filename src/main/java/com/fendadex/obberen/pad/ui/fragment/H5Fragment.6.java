package com.fendadex.obberen.pad.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import io.reactivex.Observable;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseBoutiqueRecordBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.course.CourseConfigBean;
import com.fendadex.obberen.pad.bean.h5_page_params.H5GoOverDataBean;
import com.fendadex.obberen.pad.bean.pagedata.GoOverStage2InfoBean;
import com.fendadex.obberen.pad.upload.CoursewareUploader;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.function.h5.H5EventHandler;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.pagebean.CourseSummaryData;
import com.fendadex.obberen.pad.pagebean.PreviewPageData;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.fendadex.obberen.pad.view_model.H5ViewModel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class H5Fragment extends KlzzBaseLayaFragment implements CourseResourceDownloader.CacheClearCallback {
	public boolean awaitingLayaResult = false;
	public boolean awaitingStarResult = false;
	private final H5EventHandler courseHandler = new H5EventHandler(this);
	private H5ViewModel viewModel;
	private Bundle resultBundle;
	private H5ActionHandler actionHandler = new H5ActionHandler();
	/**
	 * 页面准备好之后需要发送给laya的消息
	 */
	private LinkedList<String> historyStack;
	private JsonObject cachedParams;
	private boolean isEnabled = true;
	long downloadSize = 0;
	boolean isSynced = false;
	private CoursewareUploader presenter;
	private boolean cloudAnimPlaying = false;
	public boolean hasStarted = false;
	private BaseDialog currentDialog;
	public boolean isDownloading = false;
	public boolean awaitingExerciseResult = false;
	public boolean classEndPending = false;

	private class H5ActionHandler {
		/**
		 * 显示下载laya资源的确认dialog
		 */
		private void showDownloadConfirm(final List resource, final ActionType actionType, final Long aLong) {
			// The size is stored even when a dialog is already open and no new one is shown.
			downloadSize = aLong;
			String gbString = StorageUtils.formatFileSize(aLong);
			SpannableStringBuilder spb = new SpannableStringBuilder(StringUtils.getString(R.string.download_check_update_tips));
			spb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			String mistMessage = StringUtils.getString(R.string.download_check_update_msg, gbString);
			SpannableStringBuilder spbmsg = new SpannableStringBuilder(mistMessage);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ColorUtils.getColor(R.color.text_necessity));
			AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(AutoSizeUtils.dp2px(H5Fragment.this.getBaseActivity(), 20f));
			// Both spans start at the first newline in the formatted message, so only the text
			// after that line break gets the colour and 20dp size. The message must contain a
			// newline; otherwise indexOf returns -1 and setSpan throws.
			spbmsg.setSpan(foregroundColorSpan, mistMessage.indexOf("\n"), mistMessage.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spbmsg.setSpan(absoluteSizeSpan, mistMessage.indexOf("\n"), mistMessage.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			// Only one confirm dialog is shown at a time. A second call while it is open still
			// updates downloadSize, but the open dialog keeps the size text and resource list from
			// the first call.
			if (currentDialog == null) {
				currentDialog = new MessageDialog(H5Fragment.this.getBaseActivity())
						.setTitle(spb)
						.setMessage(spbmsg)
						.setCancelText(null)
						.setCancelable(false)
						.setAutoDismiss(false)
						.setConfirmText(StringUtils.getString(R.string.download_update_res))
						.addOnDismissListener((dialog -> onDialogDismissed(dialog)))
						.setVisibility(R.id.iv_dialog_ui_close, View.VISIBLE)
						.setOnClickListener(R.id.iv_dialog_ui_close, (dialog, view) -> onCloseClicked(dialog, view))
						.setOnClickListener(R.id.tv_message_confirm, (dialog, view) -> onDownloadConfirmed(resource, actionType, dialog, view))
						.show();
			}
		}

		/**
		 * dialog消失的回调
		 */
		private void onDialogDismissed(BaseDialog dialog) {
			// Clearing the reference here is what lets the next showDownloadConfirm open a new
			// dialog.
			currentDialog = null;
		}

		private void onCloseClicked(BaseDialog dialog, View view) {
			// The dialog is built with setAutoDismiss(false), so the close button has to dismiss
			// it explicitly.
			currentDialog.dismiss();
		}

		/**
		 * 资源下载完成后打开复习课第二阶段
		 */
		private void navigateToGoOverStage2(H5GoOverDataBean.DataBean.ChapterListBean chapterListBean,
				CourseConfigBean.ThisChapterConfigWrapper recordChapterConfig, JsonObject jsonObject) {
			GoOverStage2InfoBean dto = new GoOverStage2InfoBean(chapterListBean.getChapterName(), chapterListBean.getGameUrl(),
					chapterListBean.getUnitID(), chapterListBean.getUnitName(), chapterListBean.getCourseCategory(),
					chapterListBean.getSubjectId(), chapterListBean.getFinishCount(), chapterListBean.getReviewType(),
					recordChapterConfig.getVersion(), chapterListBean.getRelationId(), chapterListBean.getGetScore(),
					chapterListBean.getTotalScore());
			// studyInfoData is passed on as a JSON string, not as an object.
			dto.setStudyInfoData(JsonUtils.getJsonObject(jsonObject, "studyInfoData").toString());
			KlzzNavigator.fromFragment(H5Fragment.this).toGoOverStage2(dto, 124);
		}

		/**
		 * 下载复习课的公共资源和课件，完成后打开复习课
		 */
		private void promptLiveResources(H5GoOverDataBean getDataBean, H5GoOverDataBean.DataBean.ChapterListBean chapterListBean,
				ActionType actionType, JsonObject jsonObject, CourseConfigBean.ThisChapterConfigWrapper recordChapterConfig) {
			// The public resources are copied into a new list, so addAll leaves the bean's list
			// untouched. The public resources come first and the courseware after them.
			List assetList = new ArrayList<>(getDataBean.getPublicLiveResourceConfig());
			List classWareList = recordChapterConfig.createLiveRecourseConfigs(chapterListBean.getGameUrl());
			assetList.addAll(classWareList);
			// Navigation to stage two happens only from the completion callback, after all listed
			// resources are downloaded.
			CourseResourceDownloader.downloadCourseWithType(H5Fragment.this.getBaseActivity(), actionType,
				ResourceType.COURSES, "",
				"", assetList, () -> navigateToGoOverStage2(chapterListBean, recordChapterConfig, jsonObject),
				H5Fragment.this);

		}

		/**
		 * H5页面准备好之后：上报启动事件，向laya发送待发送的消息，结束云朵动画
		 */
		public void onPagePrepared() {
			// GlobalState.ready is reset to false right after this check, so the startup event is
			// logged once for each time the flag is set.
			if (GlobalState.ready) {
				PreviewBridge.logEvent(25, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");

				SlsEventLogger.createEvent("startup_h5_page_prepared")
						.count(1)
						.commit();
			} else {
				if (isSynced) {
					PreviewBridge.recordEvent(29, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
				}
				// isSynced is cleared on this path whether or not it was set, so the sync event is
				// recorded at most once.
				isSynced = false;
			}
			GlobalState.ready = false;
			// onFirstPageReady runs once until onPageReset sets isEnabled back to true.
			if (isEnabled) {
				isEnabled = false;

				onFirstPageReady();
			}

			endCloudAnim(null);

			LayaBoxWrapper.postHideEvent();

			RouterServices.getLoginService().onH5PageReady();

			// 是否已经向laya发送了消息
			boolean hasResult = false;
			// hasStarted is cleared before the page check, so the star message is sent at most
			// once and is dropped, not retried, if the page is not active.
			if (awaitingLayaResult && hasStarted) {
				hasStarted = false;
				hasResult = isPageActive();
				if (hasResult) {
					String evaluateBack = "{\n" +
							"    \"action\": \"playStarAni\",\n" +
							"    \"msgid\": \"msgid1\",\n" +
							"    \"data\": {\n" +
							"        \"returnCode\": 0,\n" +
							"        \"type\": \"Android\",\n" +
							"        \"value\": 3\n" +
							"    }\n" +
							"}";
					JSInterface.nativeCallJSB64(evaluateBack);
				}
			}

			/**
			 * 发送下课结束通知
			 */
			if (awaitingExerciseResult && classEndPending) {
				// relationId comes from the fragment arguments and defaults to 0 when absent.
				// getArguments() must be non-null on this path.
				classEndPending = false;
				hasResult = true;
				String msg = "{\n" +
						"  \"action\":\"recordClassEnd\",\n" +
						"  \"msgid\":\"msgid1\",\n" +
						"  \"data\":{\n" +
						"    \"relationId\" : " + getArguments().getInt("relationId", 0) + "\n" +
						"  }\n" +
						"}";
				JSInterface.nativeCallJSB64(msg);

			}
			/**
			 * 复习课后
			 */
			if (H5Fragment.this.awaitingStarResult && isDownloading) {
				// isDownloading is cleared even when resultBundle is null or the page is inactive,
				// so the review result is sent at most once and can be lost. Missing bundle keys
				// are sent as 0.
				isDownloading = false;
				if (H5Fragment.this.isPageActive() && null != resultBundle) {
					hasResult = true;
					String goOverBack = "{\n" +
							"    \"action\": \"open_ReviweCourseGetOutClass\",\n" +
							"    \"data\": {\n" +
							"        \"module\": \"check_and_evaluate\",\n" +
							"        \"page\": \"assessment_center\",\n" +
							"        \"param\": {\n" +
							"            \"finishCount\": " + resultBundle.getInt("finishCount", 0) + ",\n" +
							"            \"subjectId\": " + resultBundle.getInt("subjectId", 0) + ",\n" +
							"            \"userReviewLogId\": " + resultBundle.getInt("userReviewLogId", 0) + ",\n" +
							"            \"courseType\": " + resultBundle.getInt("courseType", 0) + "\n" +
							"        },\n" +
							"        \"returnCode\": 0,\n" +
							"        \"type\": \"H5\"\n" +
							"    },\n" +
							"    \"msgid\": \"msgid1\"\n" +
							"}";
					JSInterface.nativeCallJSB64(goOverBack);
				}
			}

			// The cached params are discarded even when the page is inactive, so they are
			// delivered at most once.
			if (null != cachedParams) {
				if (isPageActive()) {
					JSInterface.nativeCallJSB64(cachedParams.toString());
					hasResult = true;
				}
				cachedParams = null;
			}

			// Queued events are sent in insertion order, then cleared so a later ready call does
			// not resend them.
			if (null != historyStack && historyStack.size() > 0) {
				hasResult = true;
				for (String event : historyStack) {
					H5Message.send(event);
				}
				historyStack.clear();
			}

			// 没有向laya发送消息且推送服务可用时，10s后再结束动画
			if (hasResult) {
				endCloudAnim(null);
			} else if (!((RouterService.IPush) ARouter.getInstance().build("/mainpage/pushimpl").navigation())
					.isPushEnabled()) {
				endCloudAnim(null);
			} else {
				Observable.timer(10L, TimeUnit.SECONDS)
						.observeOn(RxSchedulers.main())
						.as(H5Fragment.this.autoDispose2())
						.subscribe(this::onDelayElapsed);
			}
		}

		public void onPageReset() {
			isEnabled = true;
		}

		private void onDelayElapsed(Long aLong) throws Exception {
			// This path runs only when nothing was sent to laya and push is enabled. It reports
			// the status before ending the animation.
			StatusEvent.report(122);
			endCloudAnim(null);
		}

		/**
		 * 练考营错题本
		 */
		private void openWrongPark(CourseAdapterClassBean courseAdapterClassBean, ActionType screenPageTypeEnum) {
			// A null flag means nothing is opened. The flag must be a HomeWorkDetailBean or the
			// cast throws.
			HomeWorkDetailBean detailBean = (HomeWorkDetailBean) courseAdapterClassBean.getFlag();
			if (null != detailBean) {
				// Action types other than the two handled here keep the bean's existing PlayMode
				// and take the same route as the exercise case.
				if (screenPageTypeEnum == ActionType.class_exercise_wrong_park) {
					detailBean.setPartHomeEnum(PlayMode.EXERCISE);
				} else if (screenPageTypeEnum == ActionType.class_dailyPractice_wrong_park) {
					detailBean.setPartHomeEnum(PlayMode.PRACTICE);
				}
				if (screenPageTypeEnum == ActionType.class_dailyPractice_wrong_park) {
					KlzzNavigator.fromFragment(H5Fragment.this).toHomeWork(detailBean, false, 137);
				} else {
					KlzzNavigator.fromFragment(H5Fragment.this).toHomeWork(detailBean, false, 136);
				}
			}
		}

		/**
		 * 练考营作业
		 */
		private void openExercisePark(CourseAdapterClassBean courseAdapterClassBean, ActionType screenPageTypeEnum) {
			HomeWorkDetailBean detailBean = (HomeWorkDetailBean) courseAdapterClassBean.getFlag();
			if (null != detailBean) {
				// Action types other than the two handled here keep the bean's existing PlayMode
				// and take the same route as the exercise case.
				if (screenPageTypeEnum == ActionType.open_class_exercise_park) {
					detailBean.setPartHomeEnum(PlayMode.EXERCISE);
				} else if (screenPageTypeEnum == ActionType.open_dailyPractice_park) {
					detailBean.setPartHomeEnum(PlayMode.PRACTICE);
				}
				if (screenPageTypeEnum == ActionType.open_dailyPractice_park) {
					KlzzNavigator.fromFragment(H5Fragment.this).toHomeWork(detailBean, false, 137);
				} else {
					KlzzNavigator.fromFragment(H5Fragment.this).toHomeWork(detailBean, false, 136);
				}
			}
		}

		/**
		 * 界面跳转，预习准备页
		 */
		private void openPreviewPage(CourseAdapterClassBean courseAdapterClassBean, JsonObject jsonObject) {
			// The numeric ids are turned into strings by concatenation, and liveId is passed in
			// two positions.
			PreviewPageData dataDto = new PreviewPageData(courseAdapterClassBean.getTitle(), "" + courseAdapterClassBean.getLiveId(),
					courseAdapterClassBean.getCourseCategory(), courseAdapterClassBean.getCourseStep()
					, "" + courseAdapterClassBean.getChapterId(),
					"" + courseAdapterClassBean.getCampChapterId(), courseAdapterClassBean.getPrepareLessons(), 0,
					"" + courseAdapterClassBean.getLiveId(), courseAdapterClassBean.getParamsData());
			dataDto.setChapterName(courseAdapterClassBean.getChapterName());
			dataDto.setCourseStep(courseAdapterClassBean.getCourseStep());
			dataDto.setCourseResourceId(courseAdapterClassBean.getCourseResourceId());
			String params = JsonUtils.getJsonObject(jsonObject, "studyInfoData").toString();
			dataDto.setStudyInfoData(params);
			KlzzNavigator.fromFragment(H5Fragment.this).toPreviewPage(dataDto);
		}

		private void openBoutiqueCourse(CourseAdapterClassBean courseAdapterClassBean, BoutiqueConfigBean config) throws
				Exception {
			KlzzNavigator.fromFragment(H5Fragment.this).toBoutiqueCourse(courseAdapterClassBean.getTitle(),
					courseAdapterClassBean.getCourseResourceId(),
					config);
		}

		/**
		 * 在后台线程生成课件精品配置，然后打开课件精品
		 */
		private void loadBoutiqueConfig(CourseAdapterClassBean courseAdapterClassBean) {
			Observable.just(courseAdapterClassBean)
					.map(boutiqueData -> {
						BoutiqueConfigBean config = new BoutiqueConfigBean();
						config.setIndex(boutiqueData.getBoutiqueIndex());
						config.setIsEvaluateDimension(boutiqueData.getIsEvaluateDimension());
						ArrayList<CourseBoutiqueRecordBean.ChapterListBean> chapterList = boutiqueData.getBoutiqueList();
						// The output list is sized to the input, with one item per chapter in the
						// same order.
						ArrayList<BoutiqueConfigBean.BoutiqueListBean> boutiqueList = new ArrayList<>(chapterList.size());
						for (int i = 0; i < chapterList.size(); i++) {
							CourseBoutiqueRecordBean.ChapterListBean bean = chapterList.get(i);
							BoutiqueConfigBean.BoutiqueListBean item = new BoutiqueConfigBean.BoutiqueListBean();
							JsonElement jsonElement = bean.getCourseConfig().getRecordChapterConfig().getThisConfig();
							// Path, download config and version are set only when the chapter
							// config is a JSON object. Null, JSON null or an array leave them
							// unset. The object must contain videoUrl and publicVersion, because
							// Gson's get returns null for a missing member and getAsString would
							// then throw.
							if (null != jsonElement && !jsonElement.isJsonNull() && !jsonElement.isJsonArray()) {
								JsonObject objectBean = jsonElement.getAsJsonObject();
								String videoUrl = objectBean.get("videoUrl").getAsString();
								String version = objectBean.get("publicVersion").getAsString();
								item.setPath(videoUrl);
								item.setDownConfig(jsonElement.toString());
								item.setVersion(version);
							}
							item.setTitle(bean.getChapterName());
							item.setId(String.valueOf(bean.getLiveId()));
							item.setCourseResourceId(bean.getGameUrl());
							item.setCampId(String.valueOf(boutiqueData.getCampId()));
							item.setRelationId(String.valueOf(bean.getRelationId()));
							item.setImgUrl(bean.getCoverUrl());
							item.setTimeLog(bean.getUnlockTime());
							item.setPlayNum(bean.getPlayNum());
							item.setVideoUrl(bean.getVideoUrl());
							item.setStudyStatus(bean.getStudyStatus());
							item.setLockStatus(bean.getLockStatus());
							boutiqueList.add(item);
						}
						config.setList(boutiqueList);

						return config;
					})
					.subscribeOn(RxSchedulers.io())
					.observeOn(RxSchedulers.main())
					.as(H5Fragment.this.autoDispose2())
					.subscribe((config -> openBoutiqueCourse(courseAdapterClassBean, config)), Throwable::printStackTrace);
		}

		/**
		 * 打开课程总结页
		 */
		private void openCourseSummary(CourseAdapterClassBean courseAdapterClassBean, JsonObject jsonObject) {
			CourseSummaryData data = new CourseSummaryData(courseAdapterClassBean.getTitle(), "" + courseAdapterClassBean.getLiveId(),
					courseAdapterClassBean.getCourseCategory(), courseAdapterClassBean.getCourseStep(), courseAdapterClassBean
					.getCourseResourceId());
			String params = JsonUtils.getJsonObject(jsonObject, "studyInfoData").toString();
			data.setStudyInfoData(params);
			KlzzNavigator.fromFragment(H5Fragment.this).toCourseSummary(data);
		}

		/**
		 * 复习课的课件复习打开
		 * 根据复习课的类型打开对应的课件
		 */
		private void handleReviewCourse(H5GoOverDataBean getDataBean, ActionType actionType, JsonObject jsonObject, H5GoOverDataBean
				.DataBean.ChapterListBean chapterListBean) {
			// Only card type 3 branches on reviewType. Every other card type opens the review
			// courseware directly.
			if (chapterListBean.getCardType() == 3) {
				int reviewType = chapterListBean.getReviewType();
				switch (reviewType) {
					case 1:
					case 2:
						// This branch takes the first chapter from getDataBean, not the
						// chapterListBean argument, so the data must hold a non-empty chapter
						// list.
						H5GoOverDataBean.DataBean.ChapterListBean chapterList = NullableValue.ofNullable(getDataBean.getData()).map
								(H5GoOverDataBean.DataBean::getChapterList)
								.map(chapters -> chapters.get(0)).get();  //得到当前课程
						// Without a live chapter config, only a warning is logged and nothing is
						// downloaded or opened.
						NullableValue.of(chapterList.getCourseConfig())//得到课程的配置
								.map(CourseConfigBean::getLiveChapterConfig)
								.orElseRun(() -> LogUtil.logNativeWarn("缺少复习课课件资源"))
								.ifPresent(recordChapterConfig -> promptLiveResources(getDataBean, chapterList,
										actionType, jsonObject, recordChapterConfig));
						break;
					case 3:
						H5Fragment.this.openReviewCourseWare(actionType, jsonObject);
						break;
					default:
						LogUtil.logNativeWarn("未知的复习课类型:" + reviewType);
				}
			} else {
				H5Fragment.this.openReviewCourseWare(actionType, jsonObject);
			}
		}

		/**
		 * 本地已有资源时通知laya，否则计算下载大小并弹出确认dialog
		 */
		private void startDownload(ActionType actionType, final List series)
				throws Exception {
			// An empty list means the resources are already local. Only the two listed action
			// types notify laya; any other type returns silently.
			if (series.size() == 0) {     //当前本地已经有相关资源包了,主动通知laya当前资源已经下载好了
				if (actionType == ActionType.downloadNotNecessaryResource) {
					LogUtil.logCourse("downloadNotNecessaryResource:本地已经有相关的资源包了,通知laya");
					H5Message.create("downloadNotNecessaryResourceEnd").send();
				} else if (actionType == ActionType.downloadSubpackage) {
					LogUtil.logCourse("downloadSubpackage:本地已经有相关的资源包了,通知laya");
					H5Message.create("downloadSubpackageEnd").send();
				}
				return;
			}
			LogUtil.logCourse(("downloadResource[" + actionType.toString() + "]:启动下载"));
			// The total size is observed with the view lifecycle owner, so the dialog is only
			// shown while the fragment's view exists.
			H5Fragment.this.viewModel.updateResources(series).getTotalSize().observe(H5Fragment.this.getViewLifecycleOwner(),
					total -> showDownloadConfirm(series, actionType, total));
		}
	}
}
