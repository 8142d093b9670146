/*
 * Runs interactive course content inside an Egret native game view and links it to native video,
 * audio, dialogs, resource downloads and an external web editor page. initData asks the view model
 * for hotfix info. Its observer downloads the base game and any preload resources as needed, and
 * then initEgret creates the native Egret instance and wires every message-handler callback back
 * into this activity. When the handler reports the game as running, startHotFix injects the main
 * script. Most traffic to the game is a JSON string sent through sendEgretMessage; the cloud cover
 * dialog, the progress dialog and the background-music map are state shared by many of these
 * callbacks.
 */
package com.hm.kids.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.JsonObject;
import com.hm.kids.BuildConfig;
import com.hm.kids.R;
import com.hm.kids.bean.HmAppEnterHomePageEvent;
import com.hm.kids.bean.HmAppEnterIdeEvent;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.bean.HmCourseLinkEnterQuitEvent;
import com.hm.kids.bean.HmEgretAudioPlayComplete;
import com.hm.kids.bean.HmEgretClickEvent;
import com.hm.kids.bean.HmEgretCourseTask;
import com.hm.kids.bean.HmEgretDownloadCourse;
import com.hm.kids.bean.HmEgretFrameRateEvent;
import com.hm.kids.bean.HmEgretHttpMessage;
import com.hm.kids.bean.HmEgretPageEvent;
import com.hm.kids.bean.HmEgretPreviewLoadEvent;
import com.hm.kids.bean.HmEgretUrlMessage;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmEgretVolume;
import com.hm.kids.bean.HmEgretWebMessage;
import com.hm.kids.bean.HmExitPageMess;
import com.hm.kids.bean.HmHotfixInfo;
import com.hm.kids.bean.HmKidsAudioMessage;
import com.hm.kids.bean.HmNetStateEvent;
import com.hm.kids.constant.HmCommonConfig;
import com.hm.kids.dialog.HmCacheManagerDialog;
import com.hm.kids.dialog.HmCloudCoverDialog;
import com.hm.kids.dialog.HmDownloadDialog;
import com.hm.kids.dialog.HmMessageDialog;
import com.hm.kids.dialog.HmPopVideoV2;
import com.hm.kids.dialog.HmProgressDialog;
import com.hm.kids.egret.HmCourseHandler;
import com.hm.kids.egret.HmEgretConfig;
import com.hm.kids.egret.HmEgretMessageHandler;
import com.hm.kids.egret.ICourseTaskCallback;
import com.hm.kids.egret.IEgretMessageCallback;
import com.hm.kids.egret.IEyeCallback;
import com.hm.kids.egret.IFloatVideoCallback;
import com.hm.kids.egret.IMessageCallback;
import com.hm.kids.egret.IOperateWebCallBack;
import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.http.HmTokenManager;
import com.hm.kids.manager.HmEyeProtectManager;
import com.hm.kids.manager.cache.HmLocalResourceManager;
import com.hm.kids.manager.cache.HmStrategyCourse;
import com.hm.kids.manager.download.HmCourseDownloadTask;
import com.hm.kids.music.HmMusicAgentV2;
import com.hm.kids.service.HmLocalMainClient;
import com.hm.kids.taskbar.HmTaskbarMain2;
import com.hm.kids.taskbar.HmVideoProgressMain;
import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.utils.HmDialogMessUtil;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.utils.HmMemoryUtil;
import com.hm.kids.utils.HmTypefaceUtil;
import com.hm.kids.utils.HmVersionUtil;
import com.hm.kids.utils.KVUtils;
import com.hm.kids.utils.StackViewUtil;
import com.hm.kids.video.HmAudioPlayerUtils;
import com.hm.kids.video.HmExoVideoImpl;
import com.hm.kids.view_model.HmEgretViewModel;
import com.hm.kids.webview.HmWebViewRouteItem;
import com.hm.kids.webview.bean.HmWebResultData;
import com.hm.kids.webview.intent.HmWebResultDataUtil;
import com.hm.kids.x5.WebPools;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.broadcast.NetChangeReceiver;
import com.fendadex.obberen.pad.broadcast.VolumeBroadcastReceiver;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.function.network.NetworkInfoHolder;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.SensorsTracker;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.navigator.MmkvStore;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.dialog.WaitDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import sj.mblog.Mblog;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Registered with ARouter under the course path. It implements the message handler's state
 * callback, so the handler can report game start, game running, page exit, cache view and cloud
 * requests back here. CancelAdapt marks the screen for the AutoSize library's opt-out from its
 * screen adaptation.
 */
@Route(path = "/hm/course")
public class HmCourseActivity extends LottieAnimationActivity implements CancelAdapt, HmEgretMessageHandler.IStateCallBack {

    private final String TAG = "->>>HmCourseActivity";
    //白鹭父类布局
    private FrameLayout mRootFrameLayout;

    /**
     * Built lazily by handleAuthInvalidDialog and reused, so repeated token-invalid events show
     * the same dialog instead of stacking new ones.
     */
    private HmMessageDialog authFailDialog;

    /**
     * Declared here, but this class never assigns or reads it.
     */
    private LottieAnimationView mAnim;

    /**
     * Wait dialog shown while the hotfix info request is in flight. The hotfix observer dismisses
     * it before deciding what to download.
     */
    private BaseDialog mLeeDiDialog;

    /**
     * Flipped to true the first time closeCloud runs.
     */
    private boolean pageInit = false;

    //红圈dialog
    private HmProgressDialog mRocketProgressDialog;
    //code编程fragment tag
    private final static String TAG_FRAGMENT_CODE = "tag_fragment_code";

    /**
     * Fragment that commitCodeFragment places into the web container. initEgret's operate-web
     * callback forwards exit-editor requests to it when it exists.
     */
    private HmCodeFragment mHmCodeFragment;

    /**
     * While true, the back key is consumed without sending the back message to the game.
     * commitCodeFragment and codePageFinish set it, and hideCode clears it.
     */
    private boolean mDisplayCodePage = false;
    /**
     * Stays null until initEgret runs, and initEgret replaces it with a new instance on each call.
     * sendEgretMessage silently drops messages while it is null.
     */
    private org.egret.egretnativeandroid.EgretNativeAndroid nativeAndroid;
    private AudioManager mAudioManager;//音量管理器
    /**
     * Maximum music-stream volume. It stays 0 if the query in initAudioManager throws, and
     * sendVolumeMessage then sends nothing.
     */
    private int mMaxVolume;
    /**
     * Declared here, but this class never assigns or reads it.
     */
    private float mCurrentVolume;
    /**
     * Progress and sound bar popup for in-game video. createPopVideoProgress builds it in
     * initView, and the volume listener and click handling both use it.
     */
    private HmVideoProgressMain hmVideoProgressMain;
    /**
     * Floating video popup for the current message. createVideoPopupWindowByMessage replaces it,
     * and removePopVideoV2 sets it back to null once it is dismissed.
     */
    private HmPopVideoV2 mPopVideoDemoV2;// 具体的布局的承载

    /**
     * Anchor view for the floating video popup. Its tag carries the current node's parent id when
     * the popup is built.
     */
    private View mViewTag;

    private FrameLayout mWebContainer;

    /**
     * Supplies hotfix info, app config, HTTP forwarding for the game, and game-bound messages
     * through LiveData.
     */
    private HmEgretViewModel mEgretViewModel;//view model

    /**
     * Container that holds the Egret root view. hideGame, displayGame and displayTask move or
     * resize this container to hide or restore the game.
     */
    private FrameLayout mFlHmEgret;

    private BaseVideoView exoVideo;//白鹭游戏逻辑内视频

    /**
     * Activity root. Its size is used to restore the game container, and its post and postDelayed
     * calls schedule the delayed UI steps.
     */
    private FrameLayout mRootView;
    /**
     * Registered once in the first onResume that finds it null, and unregistered in onDestroy.
     */
    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;

    /**
     * Wraps exoVideo. initEgret passes it to the message handler as the video bridge, and its
     * outgoing messages are sent on to the game.
     */
    private HmExoVideoImpl mExoVideoImpl;//白鹭游戏逻辑内视频
    private HmEgretMessageHandler mMessageHandler;//白鹭游戏通信 hm

    /**
     * Saved by initEgret so that reInitEgret can rebuild the game from the same versions, and so
     * that isEgretGrayMode can answer.
     */
    private HmHotfixInfo mHotfixInfo;
    /**
     * Created on the first openCacheView call and reused after that.
     */
    private HmCacheManagerDialog mHmCacheManagerDialog;

    private HmTaskbarMain2 taskbarDirector;

    /**
     * Created once in the first initEgret call and reused by later re-initialisations, so there is
     * only one remote message listener.
     */
    private HmLocalMainClient mLocalMainClient;
    /**
     * Full-screen cloud cover used for transitions. initView creates it, several methods recreate
     * it lazily, and finish() releases it and sets it to null.
     */
    private HmCloudCoverDialog mCoverDialog;// 云覆盖
    /**
     * Background music players keyed by the audio message URL. playBg adds an entry only when that
     * URL is non-empty. Entries are removed on stop or completion, and reInitEgret releases all of
     * them.
     */
    private final Map<String, HmMusicAgentV2> mBgMusicMap = new HashMap<>();

    /**
     * True while an editor page opened by this screen is in front. The navigation callback or
     * enterEditorByTaskbar sets it, and onActivityResult and onResume clear it.
     */
    private boolean inPlayingScratchEditorNode = false;
    /**
     * Chooses which handler onActivityResult uses for request 700. enterEditorByTaskbar sets it to
     * true and enterEditorByEgret sets it to false.
     */
    private boolean enterEditorPageByTaskbar = false;

    /**
     * Both branches dismiss the cloud; only the first call also records pageInit.
     */
    private void closeCloud() {
        if (!pageInit) {
            pageInit = true;
            dismissCloudDialog();
        } else {
            dismissCloudDialog();
        }
    }

    /**
     * Opens the code editor as a fragment inside fl_web_container and marks the code page as
     * displayed. Without a URL nothing is committed and the user only sees a toast.
     */
    private void commitCodeFragment(HmEgretUrlMessage message) {
        HmLog.i("打开code编辑器");
        HmEgretUrlMessage.UrlMessage data = message.getData();
        if (data != null && !TextUtils.isEmpty(data.getUrl())) {
            mHmCodeFragment = HmCodeFragment.newInstance(data.getUrl(), TAG_FRAGMENT_CODE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_web_container, mHmCodeFragment).commit();
            mDisplayCodePage = true;
            mWebContainer.setVisibility(View.GONE);
        } else {
            HmLog.e(TAG, "课件未携带url信息，无法正常打开代码编辑器");
            ToastHelper.showInfo("编辑器地址未提供");
        }
    }

    private void createPopVideoProgress() {
        hmVideoProgressMain = new HmVideoProgressMain(this);
    }

    /**
     * Replaces the floating video popup with one built from the game's message. removePopVideoV2
     * only clears the popup when it is showing, so the explicit observer removal covers an old
     * popup that was already hidden. taskbarDirector must have a current node, because its parent
     * node id becomes the anchor tag. The popup's own messages go straight to the game through
     * sendEgretMessage.
     */
    private void createVideoPopupWindowByMessage(HmEgretVideoPlayer hmEgretVideoPlayer) {
        removePopVideoV2();
        if (mPopVideoDemoV2 != null) {
            getLifecycle().removeObserver(mPopVideoDemoV2);
        }
        int currentCourseLevel = taskbarDirector.getCurrentNodeItem().getParentNodeId();
        mViewTag.setTag(currentCourseLevel);
        mPopVideoDemoV2 = new HmPopVideoV2(this, mViewTag, mRootView, hmEgretVideoPlayer);
        mPopVideoDemoV2.setPopWindowListener(this::sendEgretMessage);
        getLifecycle().addObserver(mPopVideoDemoV2);
    }

    //关云彩
    private void dismissCloudDialog() {
        // Passes no end listener, so nothing runs after the cloud finishes closing.
        HmLog.i(TAG, "dismissCloudDialog: 通知关云");
        if (mCoverDialog != null && mCoverDialog.isShowing()) {
            mCoverDialog.endCloud(null);
        }
    }

    private void dismissProgress() {
        if (null != mRocketProgressDialog && mRocketProgressDialog.isShowing()) {
            mRocketProgressDialog.dismiss();
        }
    }

    /**
     * Shown when the local hotfix script is missing. Retry asks the view model to check the
     * version again, which sends a fresh HmHotfixInfo through the observer set up in initData.
     * Cancel closes the activity.
     */
    private void displayErrorDialog() {
        HmMessageDialog.newBuild(this)
                .setTitle("资源加载")
                .setMessage("基础资源加载失败")
                .setCancelable(false)
                .setCancelText("取消")
                .setConfirmText("重试")
                .setOnConfirmClickListener(new HmMessageDialog.OnViewClickListener() {
                    @Override
                    public void onClick(HmMessageDialog dialog) {
                        dialog.dismiss();
                        mEgretViewModel.checkEgretVersionUpdate();
                        //发送事件
                        HmAppEnterHomePageEvent.sensorsToEvent(false, "本地热修复文件不存在");
                    }
                })
                .setOnCancelClickListener(dialog -> {
                    dialog.dismiss();
                    finish();
                }).build().show();
    }

    /**
     * Builds a web message with operType 1 and sends it to the game. It is used after an editor
     * page or the code page closes, to move the lesson on.
     */
    private void displayNextSection() {
        HmLog.d("退出----displayNextSection-告诉白鹭进行下一步-");
        HmBaseEgretMessage<HmEgretWebMessage.WebMessage> hmEgretMessage = new HmEgretWebMessage();
        hmEgretMessage.setProtocol(100134);
        HmEgretWebMessage.WebMessage webMessage = new HmEgretWebMessage.WebMessage();
        webMessage.setOperType(1);
        hmEgretMessage.setData(webMessage);
        sendEgretMessage(HmGsonUtils.beanToJson(hmEgretMessage));
    }

    /**
     * Downloads the base game bundle listed in the hotfix info, then continues to downloadPreload.
     * With no connection it shows the retry dialog, closes the download timing event and returns
     * without starting a download. The entry version read here is not used by this method.
     */
    private void downloadBaseGameAndPreload(HmHotfixInfo mHotfixInfo) {
        ArrayList<ResourceConfigBean> downloadList = mHotfixInfo.getHotfixTask();
        String newVersionCode = mHotfixInfo.getGameVersion();
        String oldVersionCode = mHotfixInfo.getLocalGameVersion();
        String entryVersion = mHotfixInfo.getEntryVersion();

        if (!NetworkUtils.isConnected()) {
            showRetryBaseGameDialog(mHotfixInfo, new ConnectException());
            HmAppEnterHomePageEvent.gameDownloadEnd();
            HmAppEnterHomePageEvent.sensorsToEvent(false, "下载基座没有网络");
            return;
        }
        HmAppEnterHomePageEvent.gameDownloadStart();
        // The key "hm_download_game" is also the MMKV key under which onSuccess stores the new
        // version. afterCheckResources continues only when nothing needs updating; otherwise
        // onSuccess continues.
        CourseResourceDownloader.checkStorageThenDownload(this, ActionType.open_program_view, ResourceType.CODE, "hm_download_game", "更新课件底座", downloadList, null, null, null, new DownloadListener() {

            // Created only on the first failure seen by this listener, so repeated failures do not
            // stack dialogs. Retry calls the outer method again, which registers a new listener
            // with its own dialog slot.
            private HmMessageDialog hmMessageDialog;

            @Override
            public void afterCheckResources(ResourceType resourceType, Boolean needUpdate, List<DownloadAction> list) {
                HmLog.i(TAG, "底座检查是否需要更新 " + needUpdate);
                if (!needUpdate) {
                    HmAppEnterHomePageEvent.gameDownloadEnd();
                    downloadPreload(mHotfixInfo);
                }
            }

            @Override
            public void onCancel() {
                HmLog.i(TAG, "onCancel: ");
            }

            @Override
            public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable throwable) {
                AppLog.debug("下载文件失败 " + (throwable != null ? throwable.getMessage() : ""));
                HmLog.e(throwable);
                HmAppEnterHomePageEvent.gameDownloadEnd();
                HmAppEnterHomePageEvent.sensorsToEvent(false, "下载基座失败");
                if (hmMessageDialog == null) {
                    // The dialog is attached to whichever activity is on top, cast to
                    // BaseActivity, rather than to this activity directly.
                    hmMessageDialog = HmMessageDialog.newBuild((BaseActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity()).setTitle("")
                            .setCancelText(R.string.common_cancel)
                            .setConfirmText(R.string.download_retry)
                            .setMessage(HmDialogMessUtil.getDownloadErrorText(errorStage, throwable))
                            .setOnConfirmClickListener(new HmMessageDialog.OnViewClickListener() {
                                @Override
                                public void onClick(HmMessageDialog dialog) {
                                    downloadBaseGameAndPreload(mHotfixInfo);
                                }
                            })
                            .setOnCancelClickListener(new HmMessageDialog.OnViewClickListener() {
                                @Override
                                public void onClick(HmMessageDialog dialog) {
                                    HmLog.e(TAG, "取消下载基座，finish");
                                    finish();
                                }
                            })
                            .build();
                    hmMessageDialog.show();
                }
            }

            @Override
            public void onProgress(ResourceType resourceType, String filename, int progress) {
                HmLog.i(TAG, "onProgress: " + progress);
            }

            @Override
            public void onSuccess(ResourceType resourceType) {
                HmLog.i(TAG, "onSuccess: 底座下载成功了");
                // Recording the game version here lets the initData observer see a matching local
                // version next time and skip this download. startHotFix removes the record when
                // the script is missing.
                MmkvStore.getInstance().putValue("hm_download_game", newVersionCode);
                String hotFixDir = HmCourseHandler.getHotFixDir();
                // Deletes the previous version's folder, for example hotFixDir/oldVersion. The
                // emptiness check matters: with an empty old version the path would be hotFixDir
                // plus a separator, which is the hotfix root itself.
                final String oldPath = hotFixDir + File.separator + oldVersionCode;
                if (!TextUtils.isEmpty(oldVersionCode)) {
                    boolean delete = FileUtils.delete(oldPath);
                    HmLog.i(TAG, "onSuccess: 删除旧版本 " + oldVersionCode + ", " + oldPath + ", delete: " + delete);
                }
                HmAppEnterHomePageEvent.gameDownloadEnd();
                downloadPreload(mHotfixInfo);
            }
        }, null);
    }

    /**
     * Downloads the resources a course needs when the game asks for them. The game gets a success
     * or failure message back through openCourse or onFailed. With no connection it shows a retry
     * dialog and records a network-interrupted preview result. An empty download list returns
     * without any reply to the game.
     */
    private void downloadEgretRes(HmEgretDownloadCourse hmEgretDownloadCourse) {
        if (!NetworkUtils.isConnected()) {
            showRetryEgretResDialog(hmEgretDownloadCourse, new ConnectException());
            HmEgretPreviewLoadEvent.PreviewLoadEntity.finish("2", "网络中断");
            return;
        }
        ArrayList<ResourceConfigBean> downloadList = HmCourseDownloadTask.generateDownloadList(hmEgretDownloadCourse);
        if (downloadList.isEmpty()) {
            return;
        }
        // Runs the local cache-clean strategy before each course download.
        HmLocalResourceManager.execute(new HmStrategyCourse.Clean());
        CourseResourceDownloader.checkStorageThenDownload(this, ActionType.open_program_view, ResourceType.CODE, hmEgretDownloadCourse.toString(), "下载白鹭课件", downloadList, null, null, null, new DownloadListener() {

            private HmDownloadDialog downloadDialog;

            @Override
            public void afterCheckResources(ResourceType resourceType, Boolean needUpdate, List<DownloadAction> list) {
                HmLog.i(TAG, "afterCheckDownload: 开始下载");
                // Closes a dialog left over from an earlier check before deciding whether to show
                // a new one.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                // The progress dialog appears only when an update is needed and the cover dialog
                // exists and is hidden. In every other case the else branch reports success to the
                // game immediately.
                if (needUpdate && mCoverDialog != null && !mCoverDialog.isShowing()) {
                    downloadDialog = new HmDownloadDialog.Builder((BaseActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity())
                            .setTitle(R.string.download_course_title)
                            .setMessage(R.string.download_course_notice)
                            .setOnRetryClickListener(new HmDownloadDialog.OnRetryViewListener() {
                                @Override
                                public void onClick(HmDownloadDialog dialog, View view) {
                                    downloadEgretRes(hmEgretDownloadCourse);
                                }
                            })
                            .build();
                    downloadDialog.show();
                } else {
                    openCourse(hmEgretDownloadCourse);
                }
            }

            @Override
            public void onCancel() {
                HmLog.i(TAG, "onCancel: ");
            }

            // Stores the total download size on the shared preview-load record before any progress
            // arrives.
            @Override
            public void onCheckTotalSize(long totalSize) {
                super.onCheckTotalSize(totalSize);
                HmEgretPreviewLoadEvent.PreviewLoadEntity.getBean().setCloudDownloadSize(totalSize);
            }

            // Preview results are recorded only when the progress dialog was shown. A throwable
            // message equal to the cancel text is recorded as a user cancel, and any other error
            // uses the error text from HmDialogMessUtil.
            @Override
            public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable throwable) {
                HmLog.e(throwable);
                if (downloadDialog != null) {
                    CharSequence downloadErrorEventText = HmDialogMessUtil.getDownloadErrorEventText(errorStage, throwable);
                    if ("取消下载".equals(throwable.getMessage())) {
                        HmEgretPreviewLoadEvent.PreviewLoadEntity.finish("2", "用户取消");
                    } else {
                        HmEgretPreviewLoadEvent.PreviewLoadEntity.finish("2", downloadErrorEventText.toString());
                    }
                }
                if (downloadDialog != null) {
                    downloadDialog.showRetryView(errorStage, throwable);
                }
                // Cleared so that a retry's afterCheckResources builds a new dialog instead of
                // reusing the failed one.
                downloadDialog = null;
                // Sends the same download message back to the game with its result set to fail, so
                // the game learns that the request ended.
                HmEgretDownloadCourse.DownloadCourse courseData = hmEgretDownloadCourse.getData();
                if (courseData != null) {
                    HmLog.e("download failed, [send msg fail]");
                    courseData.setResult(HmEgretDownloadCourse.RESULT_FAIL);
                    sendEgretMessage(HmGsonUtils.beanToJson(hmEgretDownloadCourse));
                }

            }

            @Override
            public void onProgress(ResourceType resourceType, String filename, int progress) {
                HmLog.i(TAG, "onProgress: " + progress);
                HmEgretPreviewLoadEvent.PreviewLoadEntity.getBean().setProgress(progress);
                if (downloadDialog != null) {
                    HmDownloadDialog.OnProgressListener onProgressListener = downloadDialog.getOnProgressListener();
                    if (onProgressListener != null) {
                        onProgressListener.onProgress(progress);
                    }
                }
            }

            @Override
            public void onSuccess(ResourceType resourceType) {
                HmLog.i(TAG, "onSuccess: 下载成功了");
                HmEgretPreviewLoadEvent.PreviewLoadEntity.finish("1", "");
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                // Adds every downloaded key to the persistent set of downloaded resources. Keys
                // already in the set collapse, because it is a set.
                Set<String> stringSet = MmkvStore.getInstance().getStringSet("download_res_key_record", new TreeSet<>());
                for (ResourceConfigBean resourceConfigBean : downloadList) {
                    stringSet.add(resourceConfigBean.getDownloadKey());
                }
                MmkvStore.getInstance().putSet("download_res_key_record", stringSet);
                // Records which course owns these downloads through the cache strategy, and then
                // tells the game the course can open.
                HmLocalResourceManager.execute(new HmStrategyCourse.Record(hmEgretDownloadCourse, downloadList));
                openCourse(hmEgretDownloadCourse);

            }
        }, null);
    }

    /**
     * Downloads optional preload resources and then starts the game. A null or empty preload list
     * goes straight to initEgret. Each terminal callback (no update needed, failure, success) also
     * calls initEgret, so a failed preload does not stop the game from starting.
     */
    private void downloadPreload(HmHotfixInfo mHotfixInfo) {
        ArrayList<ResourceConfigBean> preloadResources = mHotfixInfo.getPreloadTask();
        if (preloadResources == null || preloadResources.size() == 0) {
            initEgret(mHotfixInfo);
            return;
        }
        HmAppEnterHomePageEvent.gamePreloadStart();
        CourseResourceDownloader.checkStorageThenDownload(this, ActionType.open_program_view, ResourceType.CODE, mHotfixInfo.toString(), "预加载课件资源", preloadResources, null, null, null, new DownloadListener() {
            @Override
            public void afterCheckResources(ResourceType resourceType, Boolean needUpdate, List<DownloadAction> list) {
                if (!needUpdate) {
                    HmLog.d(TAG, "preload不需要下载");
                    HmAppEnterHomePageEvent.gamePreloadEnd();
                    initEgret(mHotfixInfo);
                }
            }

            @Override
            public void onCancel() {
                HmLog.d(TAG, "preload下载取消");
            }

            @Override
            public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable throwable) {
                HmLog.d(TAG, "preload下载失败", resourceType.getName());
                HmAppEnterHomePageEvent.gamePreloadEnd();
                HmAppEnterHomePageEvent.sensorsToEvent(false, "下载预加载课件资源失败");
                initEgret(mHotfixInfo);
            }

            @Override
            public void onProgress(ResourceType resourceType, String filename, int progress) {

            }

            @Override
            public void onSuccess(ResourceType resourceType) {
                HmLog.d(TAG, "preload下载成功", resourceType.getName());
                HmAppEnterHomePageEvent.gamePreloadEnd();
                initEgret(mHotfixInfo);
            }
        }, null);
    }

    /**
     * Opens the web editor the game asked for behind a cloud transition. Once the cloud covers the
     * screen, it builds the route item from the message and the taskbar state, navigates with
     * request code 700, and 300 ms later stops the in-game video and removes the cover.
     */
    private void enterEditorByEgret(HmEgretUrlMessage message) {
        if (message == null) {
            HmLog.e(TAG, "数据都是空的，不能打开编辑器");
            return;
        }
        if (mCoverDialog == null) {
            mCoverDialog = new HmCloudCoverDialog(this);
        }
        // Makes onActivityResult send the editor's result to onResultByEgert.
        enterEditorPageByTaskbar = false;
        mCoverDialog.show();
        mCoverDialog.enterCloud(() -> {
            HmWebViewRouteItem item = new HmWebViewRouteItem();
            item.setPosition(message.getData().getPosition());
            item.setParam(message.getData().getParam());
            item.setUrl(message.getData().getUrl());
            item.setShowTaskbar(taskbarDirector.isShowing());
            item.setTaskbarMessMap(taskbarDirector.getTaskbarMessMap());
            item.setConfigDataJson(taskbarDirector.getBaseConfigData());
            String dir = HmCourseDownloadTask.getFullTargetDir(HmCourseDownloadTask.mapFileTypeToName(message.getData().getType()), message.getData().getFileID()) + "/" + message.getData().getFilePath();
            String url = message.getData().getUrl();
            File file = new File(dir);
            item.setUrl(file.exists() && file.canRead() ? "file://" + dir + "?" + message.getData().getParam() : url);
            ARouter.getInstance().build("/hm/webpage-x5").withTransition(0, 0)
                    .withSerializable("KEY_ROUTE_ITEM", item).navigation(HmCourseActivity.this, 700, new NavigationCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            // Set only once the route has actually been reached, not when
                            // navigation is merely requested.
                            inPlayingScratchEditorNode = true;
                        }

                        @Override
                        public void onFound(Postcard postcard) {
                        }

                        @Override
                        public void onInterrupt(Postcard postcard) {
                        }

                        @Override
                        public void onLost(Postcard postcard) {
                        }
                    });
            mRootView.postDelayed(() -> {
                if (null != mExoVideoImpl) mExoVideoImpl.stop(null);
                if (null != mCoverDialog) mCoverDialog.dismiss();
            }, 300);
        });
    }

    /**
     * Closes the page after the cloud has fully covered the screen, so the exit is hidden behind
     * the animation.
     */
    private void exitEgretWithCloud() {
        if (mCoverDialog == null) {
            mCoverDialog = new HmCloudCoverDialog(this);
        }
        mCoverDialog.show();
        mCoverDialog.enterCloud(new HmCloudCoverDialog.IAnimatorListener() {
            @Override
            public void endAnimation() {
                finish();
            }
        });
    }

    /**
     * Used when the game reports an exit of type 1. The dialog cannot be dismissed; its only
     * button closes the activity.
     */
    private void exitEgretWithDialog() {
        HmMessageDialog.newBuild(this).setTitle("")
                .setMessage("系统请求出现异常，导致资源加载失败。")
                .setConfirmText("返回").setCancelable(false)
                .setOnConfirmClickListener(new HmMessageDialog.OnViewClickListener() {
                    @Override
                    public void onClick(HmMessageDialog dialog) {
                        finish();
                    }
                }).build().show();
    }

    /**
     * 获取当前音量
     */
    private int getCurrentVolume() {
        // Returns 0 when the audio manager is missing, and clamps a negative reading to 0.
        int currentVolume = mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        if (currentVolume <= 0) {
            currentVolume = 0;
        }
        return currentVolume;
    }

    /**
     * Reacts to the token-invalid bus event. The dialog is shown only when it is not already
     * visible and the activity is neither finishing nor destroyed. Confirming sends a tracking
     * event, closes this page, then logs out and clears the login cache.
     */
    private void handleAuthInvalidDialog() {
        if (authFailDialog == null) {
            authFailDialog = new HmMessageDialog.Builder(this)
                    .setTitle(null)
                    .setMessage("啊哦迷路啦，重新登录进入编程世界吧~")
                    .setCancelText(null)
                    .setConfirmText("马上去")
                    .setCancelable(false)
                    .setOnConfirmClickListener(new HmMessageDialog.OnViewClickListener() {
                        @Override
                        public void onClick(HmMessageDialog dialog) {
                            HmSensorsEventSender.with("programming_popUp")
                                    .putContent("popUpProperties", "token弹窗")
                                    .send();
                            finish();
                            RouterServices.getLoginService().logout();
                            RouterServices.getLoginService().clearCache();
                        }
                    })
                    .build();
        }
        if (!authFailDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            authFailDialog.show();
        }
    }

    /**
     * Delegates to the no-argument variant, which toggles the video progress bar when a video node
     * is playing.
     */
    private void handleClickEvent(HmEgretClickEvent hmEgretClickEvent) {
        HmEgretClickEvent.ClickEntity data = hmEgretClickEvent.getData();
        handleClickEvent();
    }

    /**
     * Answers a black-screen report from the game. It sends the event back with the frame rate
     * forced to 30, then shows a dialog whose confirm button plays or removes the cloud depending
     * on operType, and re-creates the game one second later. For example, a report with frameRate
     * 60 logs a high-to-low switch and goes back with 30.
     */
    private void handleFrameRateEvent(HmEgretFrameRateEvent eventData) {
        HmEgretFrameRateEvent.FrameRateEntity bean = eventData.getData();
        // A zero protocol is replaced with a fixed value so that the reply is routed as a
        // frame-rate event.
        if (eventData.getProtocol() == 0) {
            eventData.setProtocol(100148);
        }
        // A missing payload is treated like operType 1, so confirming the dialog shows the cloud
        // before the restart.
        if (bean == null) {
            bean = new HmEgretFrameRateEvent.FrameRateEntity();
            bean.setOperType(1);
            HmLog.e("白鹭黑屏，但是没有传入数据，尝试切换。");
        }

        // Captured before the dialog so the confirm lambda uses the value as it was when the event
        // arrived.
        int operType = bean.getOperType();

        if (bean.getFrameRate() > 30) {
            HmLog.e(TAG, "白鹭可能黑屏了，需要切换高帧率》低帧率");
        } else {
            HmLog.e(TAG, "已经是低帧率了，还要切换？切换多少不知道");
        }
        bean.setFrameRate(30);//无论如何，都给30帧率的数据，让白鹭重置一下
        eventData.setData(bean);
        sendEgretMessage(HmGsonUtils.beanToJson(eventData));

        HmMessageDialog.newBuild(HmCourseActivity.this).setTitle("")
                .setMessage("检测到画面异常，已启动智能优化\n重新进入课堂就能正常学习啦~")
                .setCancelable(false)
                .setConfirmText("好的，马上去")
                .setOnConfirmClickListener(dialog -> {
                    if (1 == operType) {
                        HmLog.e(TAG, "dispatchCloud: 关云");
                        showCloudAnim();
                    } else if (2 == operType) {
                        HmLog.e(TAG, "dispatchCloud: 开云");
                        dismissCloudAnim();
                    }
                    new Handler(getMainLooper()).postDelayed(() -> reInitEgret(), 1000);
                }).build().show();
    }

    /**
     * Stamps the preview-load record with the current time and available memory, then saves its
     * string form to preferences. The event must carry data, because the bean is used without a
     * null check.
     */
    private void handlePreviewLoadEvent(HmEgretPreviewLoadEvent eventData) {
        HmEgretPreviewLoadEvent.PreviewLoadEntity bean = eventData.getData();
        bean.setStartTime(System.currentTimeMillis());
        bean.setEnterCurrentRouteMemory(HmMemoryUtil.getAvailMem(Utils.getApp(), 1073741824, 2));
        AppPrefs.setHmCourseInfo(bean.toString());
    }

    /**
     * If reading the maximum volume throws, the exception is swallowed and mMaxVolume keeps its
     * old value, which is 0 on first use.
     */
    private void initAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
        } catch (Exception e) {
        }
    }

    /**
     * Builds the native Egret instance from the hotfix versions and connects every handler
     * callback. The progress dialog is shown first. An unsupported GL version returns after a
     * toast, and a failed initialize closes the activity. The order matters: the handler must
     * exist before any setter below, and the root view is added to the container only after
     * initialize succeeds.
     */
    private void initEgret(HmHotfixInfo mHotfixInfo) {
        this.mHotfixInfo = mHotfixInfo;
        String entryVersion = mHotfixInfo.getEntryVersion();
        boolean isGray = mHotfixInfo.isGrayMode();
        String configVersion = mHotfixInfo.getConfigVersion();
        String gameVersion = mHotfixInfo.getGameVersion();
        showProgress();

        // A new instance on each call. reInitEgret exits the previous game before calling this
        // method again.
        nativeAndroid = new org.egret.egretnativeandroid.EgretNativeAndroid(this);

        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            HmAppEnterHomePageEvent.sensorsToEvent(false, "此设备不支持OpenGL ES 2.0.");
            return;
        }
        HmEgretConfig.initConfig(nativeAndroid);
        mMessageHandler = new HmEgretMessageHandler(this, nativeAndroid);
        mMessageHandler.setStateCallBack(this);
        // The video bridge and the message callback link the in-game video wrapper to the handler
        // in both directions.
        mMessageHandler.setVideoBridge(mExoVideoImpl);

        mExoVideoImpl.setMessageCallback(new IEgretMessageCallback() {
            @Override
            public void egretMessage(String message) {
                sendEgretMessage(message);
            }
        });

        // Game, entry and config versions are passed as query parameters. A gray-mode hotfix adds
        // isRelease=3 and a normal one adds isRelease=1, followed by the app's internal version.
        okhttp3.HttpUrl.Builder builder = okhttp3.HttpUrl.get("https://oss.courseware.example/s/platform/interactive/common/interactiveTemplate/wdProj/wdCode/main.html").newBuilder();
        builder.addQueryParameter("g_v", gameVersion);
        builder.addQueryParameter("entry_v", entryVersion);
        builder.addQueryParameter("c_v", configVersion);
        if (isGray) {
            builder.addQueryParameter("isRelease", "3");
        } else {
            builder.addQueryParameter("isRelease", "1");
        }


        builder.addQueryParameter("version", HmVersionUtil.getInternalVersion());
        String urlss = builder.build().toString();
        HmLog.i("url" + "::" + urlss);
        if (!nativeAndroid.initialize(urlss)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            HmAppEnterHomePageEvent.sensorsToEvent(false, "初始化白鹭失败");
            finish();
            return;
        }


        // The native root view exists only after initialize, which is why it is attached here and
        // not in initView.
        mRootFrameLayout = nativeAndroid.getRootFrameLayout();


        mFlHmEgret.addView(mRootFrameLayout);

        //设置白鹭背景色
        mRootFrameLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

        // Download requests with no course payload are ignored. The others go to downloadEgretRes,
        // which replies to the game when the download ends.
        mMessageHandler.setDownloadResourceCallBack((url12, hmEgretDownloadCourse) -> {
            if (hmEgretDownloadCourse == null) {
                return;
            }
            downloadEgretRes(hmEgretDownloadCourse);

        });
        mMessageHandler.setHttpRequestCallBack(new HmEgretMessageHandler.IHttpRequest() {
            @Override
            public void h5Request(String url, HmEgretHttpMessage hmEgretHttpMessage) {
                mEgretViewModel.httpRequest(url, hmEgretHttpMessage);
            }
        });
        mMessageHandler.setAudioPlayer(new HmEgretMessageHandler.IAudioPlayer() {
            @Override
            public void playBg(HmKidsAudioMessage hmKidsAudioMessage) {
                HmCourseActivity.this.playBg(hmKidsAudioMessage);
            }

            @Override
            public void playEffects(HmKidsAudioMessage hmKidsAudioMessage) {
                HmCourseActivity.this.nativePlayEffect(hmKidsAudioMessage);
            }
        });
        mMessageHandler.setMessageCallback(new IMessageCallback() {
            @Override
            public void sendMessage(String message) {
                sendEgretMessage(message);
            }
        });
        mMessageHandler.setWebViewCallback(new HmEgretMessageHandler.IWebViewCallback() {
            @Override
            public void callWeb(HmEgretUrlMessage hmEgretUrlMessage) {
                enterEditorByEgret(hmEgretUrlMessage);
            }
        });

        mMessageHandler.setIEyeCallback(new IEyeCallback() {
            @Override
            public void eyeProtect() {
                HmEyeProtectManager.eyeProtect(HmCourseActivity.this);
            }
        });

        // When the game asks to hide its view, any floating video is closed first and the game
        // container is then moved off screen.
        mMessageHandler.setICourseTaskCallback(new ICourseTaskCallback() {
            @Override
            public void hideEgretView() {
                removePopVideoV2();
                hideGame();
            }
        });

        mMessageHandler.setOperateWebCallBack(new IOperateWebCallBack() {
            @Override
            public void requireExitEditor(JsonObject jsonObject) {
                if (mHmCodeFragment != null) {
                    mHmCodeFragment.requireExitCodeEditor(jsonObject);
                }
            }
        });

        // Frame-rate, preview-load and click events from the game go to the private handlers
        // above.
        mMessageHandler.setFrameRateEventCallBack((HmEgretFrameRateEvent eventData) -> handleFrameRateEvent(eventData));
        mMessageHandler.setPreviewLoadEventCallBack(eventData -> handlePreviewLoadEvent(eventData));
        mMessageHandler.setClickEventCallBack(eventData -> handleClickEvent(eventData));

        mMessageHandler.setTaskbarMessCallBack(hmTaskbarMess -> taskbarDirector.receiveEgretMessage(hmTaskbarMess));
        // Messages from the remote web process: code 0 reports a successful editor entry, code 2
        // forwards the text to the game unchanged, and other codes are only logged.
        if (mLocalMainClient == null) {
            mLocalMainClient = HmLocalMainClient.with(HmCourseActivity.this).setRemoteMessCallBack(new HmLocalMainClient.IRemoteMessCallBack() {
                @Override
                public void onReceive(int code, String mess) {
                    HmLog.e(TAG, "收到remoteWeb进程的消息,code:" + code, mess);
                    switch (code) {
                        case 0:
                            HmAppEnterIdeEvent.sensorsToEvent(true, "");
                            break;
                        case 2:
                            sendEgretMessage(mess);
                            break;
                    }

                }
            }).create();
        }

        // The taskbar and the local client are attached last, once all callbacks are in place.
        mMessageHandler.setTaskbarDirector(taskbarDirector);

        mMessageHandler.setupLocalMainClient(mLocalMainClient);
    }

    /**
     * Result of an editor opened by the game. The cloud is closed if it is showing, and then the
     * game is told to advance. With no cloud showing, the listener runs at once.
     */
    private void onResultByEgert(int resultCode, Intent intent) {
        HmLog.d("白鹭打开的编辑器退出了");
        hideCloudAniIfNeed(new HmCloudCoverDialog.IAnimatorListener() {
            @Override
            public void endAnimation() {
                displayNextSection();
            }
        });
    }

    /**
     * Result of an editor opened from the taskbar. An exit result leaves the classroom. A
     * play-spot result jumps to the requested node, or to the next one when no node is given. Any
     * other code advances both the game and the taskbar.
     */
    private void onResultByTaskbar(int resultCode, Intent intent) {
        if (resultCode == HmCommonConfig.ResponseCode.EXIT_CLASS_ROOM) {
            HmLog.d(TAG, "从编辑器退出教室");
            taskbarDirector.doActionExitClassRoom();
        } else if (resultCode == HmCommonConfig.ResponseCode.PLAY_SPOT_NODE) {
            if (intent != null) {
                HmWebResultData hmWebResultData = HmWebResultDataUtil.getResultData(intent);
                if (hmWebResultData != null && hmWebResultData.getPlayNodeItem() != null) {
                    LocalLessonConfig.NodeItem nodeItem = hmWebResultData.getPlayNodeItem();
                    // Only scratch and interaction node types jump, and both pass the scratch
                    // message along. Other types only log.
                    if ("scratch".equalsIgnoreCase(nodeItem.getNodeType())) {
                        taskbarDirector.setupCurrentNodeItem(nodeItem.getNodeId(), hmWebResultData.getScratchMessage());
                    } else if ("interaction".equalsIgnoreCase(nodeItem.getNodeType())) {
                        taskbarDirector.setupCurrentNodeItem(nodeItem.getNodeId(), hmWebResultData.getScratchMessage());
                    }
                    HmLog.e(TAG, "显示指定课节");
                } else {
                    taskbarDirector.playNextNode();
                    HmLog.e(TAG, "未传入指定课节，所以播放下一个节点");
                }
            } else {
                HmLog.e(TAG, "未传入任何数据，所以什么也不做");
            }
        } else {
            HmLog.d("scratch_finish");
            if (mCoverDialog == null) {
                displayNextSection();
                taskbarDirector.playNextNode();
            } else {
                displayNextSection();
                taskbarDirector.playNextNode();
            }
        }
    }

    /**
     * Echoes the game's download message back with a success result. The message must carry data.
     */
    private void openCourse(HmEgretDownloadCourse hmEgretDownloadCourse) {
        HmEgretDownloadCourse.DownloadCourse data = hmEgretDownloadCourse.getData();
        data.setResult(HmEgretDownloadCourse.RESULT_SUCCEED);
        sendEgretMessage(HmGsonUtils.beanToJson(hmEgretDownloadCourse));
    }

    /**
     * Plays short effect audio through the shared HmAudioPlayerUtils player. operType 1 starts, 2
     * pauses, 3 stops, 4 resumes, and anything else is only logged. Base64 data is preferred;
     * without it the mp3 path from HmCourseHandler is played, and a missing file is reported to
     * the game as a completion carrying an error text.
     */
    private void nativePlayEffect(HmKidsAudioMessage hmKidsAudioMessageHmKidsAudioMessage) {
        String fileData = hmKidsAudioMessageHmKidsAudioMessage.getData().getFileData();
        int operType = hmKidsAudioMessageHmKidsAudioMessage.getData().getOperType();

        if (TextUtils.isEmpty(fileData)) {
            HmLog.i("HmAudioPlayerUtils", "callback: base64 音频为空");
        }
        String url = hmKidsAudioMessageHmKidsAudioMessage.getData().getFilePath();

        switch (operType) {
            case 1: {
                // 开启音频
                int loops = hmKidsAudioMessageHmKidsAudioMessage.getData().getLoops();
                // A loops value of 0 means loop forever. For example, loops 0 gives loop true and
                // loops 1 plays once.
                boolean loop = loops == 0 ? true : false;
                HmLog.i(TAG, "playerAudio: 开始播放 loop =  " + loop);
                if (TextUtils.isEmpty(fileData)) {//base64 数据为空时播放本地文件
                    String mp3Path = HmCourseHandler.getMp3Path(hmKidsAudioMessageHmKidsAudioMessage);
                    if (new File(mp3Path).exists()) {
                        HmAudioPlayerUtils.newInstance().playLocalRes(mp3Path, loop, () -> sendPlayComplete(hmKidsAudioMessageHmKidsAudioMessage));
                    } else {
                        HmLog.e("MP3文件不存在,直接发送播放完成");
                        sendEgretMessage(HmGsonUtils.beanToJson(HmEgretAudioPlayComplete.getErrorMsg(hmKidsAudioMessageHmKidsAudioMessage.getData().getUrl(), hmKidsAudioMessageHmKidsAudioMessage.getData().getSoundType(), "MP3文件不存在")));
                    }
                } else {
                    HmAudioPlayerUtils.newInstance().playBase64(fileData, loop, () -> sendEgretMessage(HmGsonUtils.beanToJson(HmEgretAudioPlayComplete.getInstance(hmKidsAudioMessageHmKidsAudioMessage.getData().getUrl(), hmKidsAudioMessageHmKidsAudioMessage.getData().getSoundType()))));
                }
            }
            break;
            case 2: {
                // 暂停音频
                HmLog.i(TAG, "playerAudio: 暂停播放音频");
                HmAudioPlayerUtils.newInstance().pause();
            }
            break;
            case 3: {
                // 停止音频
                HmLog.i(TAG, "playerAudio: 停止播放音频");
                HmAudioPlayerUtils.newInstance().stop();
            }
            break;
            case 4: {
                // 恢复音频
                HmLog.i(TAG, "playerAudio: 恢复播放音频");
                HmAudioPlayerUtils.newInstance().resume();
            }
            break;
            default: {
                HmLog.i(TAG, "playSoundEffects: 未处理的：" + operType);
            }
            break;
        }
    }

    /**
     * Manages background tracks that can play side by side, each keyed by its message URL in
     * mBgMusicMap. Start builds a lifecycle-bound player from base64 data or from the local mp3.
     * Pause, resume and stop look the player up by URL. A URL that is not in the map makes those
     * three commands do nothing.
     */
    private void playBg(HmKidsAudioMessage hmKidsAudioMessageHmKidsAudioMessageBg) {
        String fileData = hmKidsAudioMessageHmKidsAudioMessageBg.getData().getFileData();
        int operType = hmKidsAudioMessageHmKidsAudioMessageBg.getData().getOperType();

        if (TextUtils.isEmpty(fileData)) {
            HmLog.i("HmAudioPlayerUtils", "callback: bg base64 音频为空");
        }
        String fileUrl = hmKidsAudioMessageHmKidsAudioMessageBg.getData().getUrl();
        switch (operType) {
            case 1: {
                // 开启音频
                String filePath = hmKidsAudioMessageHmKidsAudioMessageBg.getData().getFilePath();
                String mp3Path = HmCourseHandler.getMp3Path(hmKidsAudioMessageHmKidsAudioMessageBg);

                if (TextUtils.isEmpty(fileData)) {//base64 数据为空时播放本地文件
                    HmLog.i("file -> " + mp3Path);
                    HmLog.i("fileUrl -> " + fileUrl);

                    File file = new File(mp3Path);
                    if (file.exists()) {
                        HmMusicAgentV2 music = new HmMusicAgentV2.Builder(HmCourseActivity.this).
                                setMusicRes(file)
                                .bindLifecycle(HmCourseActivity.this)
                                .create(hmKidsAudioMessageHmKidsAudioMessageBg, (agent, hmKidsAudioMessage) -> {

                                    // On natural completion the player stops observing the
                                    // lifecycle, its map entry is removed, and the game receives a
                                    // play-complete message for its URL.
                                    getLifecycle().removeObserver(agent);
                                    if (null != mBgMusicMap
                                            && null != hmKidsAudioMessage
                                            && null != hmKidsAudioMessage.getData()) {
                                        String data = hmKidsAudioMessage.getData().getUrl();
                                        if (mBgMusicMap.containsKey(data)) {
                                            HmMusicAgentV2 hmMusicAgent = mBgMusicMap.remove(data);
                                            if (hmMusicAgent == null) return;
                                            getLifecycle().removeObserver(hmMusicAgent);
                                        }
                                        sendPlayComplete(hmKidsAudioMessage);
                                    }
                                    HmLog.i(TAG, "completed bg: " + mBgMusicMap.size());
                                });
                        music.play();
                        // Tracks with an empty URL still play but are not stored, so later pause,
                        // resume or stop commands cannot reach them.
                        if (!TextUtils.isEmpty(fileUrl)) {
                            HmLog.e(TAG, "save playBg mp3:" + music);
                            mBgMusicMap.put(fileUrl, music);
                        }
                    } else {
                        sendEgretMessage(HmGsonUtils.beanToJson(HmEgretAudioPlayComplete.getErrorMsg(hmKidsAudioMessageHmKidsAudioMessageBg.getData().getUrl(), hmKidsAudioMessageHmKidsAudioMessageBg.getData().getSoundType(), "MP3文件不存在")));
                    }
                } else {
                    HmMusicAgentV2 music = new HmMusicAgentV2.Builder(HmCourseActivity.this).
                            setMusic(fileData)
                            .bindLifecycle(HmCourseActivity.this)
                            .create(hmKidsAudioMessageHmKidsAudioMessageBg, (agent, hmKidsAudioMessage) -> {

                                getLifecycle().removeObserver(agent);
                                if (null != hmKidsAudioMessage
                                        && null != hmKidsAudioMessage.getData()) {
                                    String data = hmKidsAudioMessage.getData().getUrl();
                                    if (mBgMusicMap.containsKey(data)) {
                                        HmMusicAgentV2 hmMusicAgent = mBgMusicMap.remove(data);
                                        if (hmMusicAgent == null) return;
                                        getLifecycle().removeObserver(hmMusicAgent);
                                    }
                                    sendPlayComplete(hmKidsAudioMessage);
                                }
                                HmLog.i(TAG, "completed base64 bg: " + mBgMusicMap.size());
                            });
                    music.play();
                    if (!TextUtils.isEmpty(fileUrl)) {
                        HmLog.e(TAG, "save playBg base64:" + music);
                        mBgMusicMap.put(fileUrl, music);
                    }
                }
            }
            break;
            case 2: {
                if (mBgMusicMap.containsKey(fileUrl)) {
                    HmMusicAgentV2 agent = mBgMusicMap.get(fileUrl);
                    if (agent != null) {
                        agent.pause();
                    }
                }
            }
            break;
            // Resume replays the stored player. A key mapped to null is answered with a completion
            // message instead.
            case 4: {
                if (mBgMusicMap.containsKey(fileUrl)) {
                    HmMusicAgentV2 agent = mBgMusicMap.get(fileUrl);
                    if (agent != null) {
                        agent.play();
                    } else {
                        sendPlayComplete(hmKidsAudioMessageHmKidsAudioMessageBg);
                    }
                }
            }
            break;
            // Stop releases the player and drops it from the map, so a later start with the same
            // URL builds a new one.
            case 3: {
                if (mBgMusicMap.containsKey(fileUrl)) {
                    // 停止音频
                    HmMusicAgentV2 agent = mBgMusicMap.get(fileUrl);
                    if (agent != null) {
                        agent.stop();
                        getLifecycle().removeObserver(agent);
                        agent.release();
                    }
                    mBgMusicMap.remove(fileUrl);
                }
            }
            break;
            default: {
                HmLog.w(TAG, "playSoundEffects: 未知的播放状态：" + operType);
            }
            break;
        }
    }


    /**
     * Tears the game down and builds it again from the saved hotfix info. It is used after the
     * frame-rate dialog. Exceptions during teardown are printed and do not stop the map from being
     * cleared. If no hotfix info was ever saved, only a toast appears.
     */
    private void reInitEgret() {
        try {
            if (nativeAndroid != null) {
                nativeAndroid.exitGame();
            }
            if (exoVideo != null) {
                exoVideo.stop();
            }
            Iterator<Map.Entry<String, HmMusicAgentV2>> iterator = mBgMusicMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, HmMusicAgentV2> next = iterator.next();
                HmMusicAgentV2 agent = next.getValue();
                agent.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBgMusicMap.clear();

        if (mHotfixInfo == null) {
            ToastUtils.showShort("初始化失败");
            return;
        }
        initEgret(mHotfixInfo);
    }

    /**
     * Subscribes to four event sources. Volume changes send the new level to the game and refresh
     * the sound bar. Video-progress events stop, start or pause the in-game video. Network changes
     * send state 0 for connected and 1 otherwise. The token bus key shows the auth dialog on the
     * UI thread.
     */
    private void registerRxEvent() {

        VolumeBroadcastReceiver.addVolumeListener(this, new EventBus.EventListener<VolumeBroadcastReceiver.VolumeChangeEvent>() {
            @Override
            public void onEvent(VolumeBroadcastReceiver.VolumeChangeEvent event) {
                sendVolumeMessage();
                hmVideoProgressMain.updateSoundBar();
            }
        });

        EventBus.getInstance().subscribe(this, HmVideoProgressMain.HM_VIDEO_PROGRESS_EVENT, new EventBus.EventListener<Integer>() {
            @Override
            public void onEvent(Integer videoCloudEvent) {
                switch (videoCloudEvent) {
                    // Dismissing the progress bar also stops the video and removes the bar.
                    // Restart and pause only change playback.
                    case HmVideoProgressMain.HM_VIDEO_PROGRESS_DISMISS:
                        mExoVideoImpl.stop(null);
                        HmLog.e(TAG, "playerVideo: 视频停止");
                        removePopVideoProgress();
                        break;
                    case HmVideoProgressMain.HM_VIDEO_PROGRESS_RESTART:
                        mExoVideoImpl.start(null);
                        HmLog.e(TAG, "playerVideo: 视频播放");
                        break;
                    case HmVideoProgressMain.HM_VIDEO_PROGRESS_PAUSE:
                        mExoVideoImpl.pause(null);
                        HmLog.e(TAG, "playerVideo: 视频暂停");
                        break;
                    default:
                        break;
                }
            }
        });

        EventBus.getInstance().subscribe(this, new EventBus.EventListener<NetworkInfoHolder>() {
            @Override
            public void onEvent(NetworkInfoHolder holder) {
                HmBaseEgretMessage<HmNetStateEvent.NetState> message = new HmNetStateEvent();
                message.setProtocol(100138);
                HmNetStateEvent.NetState data = new HmNetStateEvent.NetState();
                NetworkInfo networkInfo = holder.networkInfo;
                if (networkInfo != null && networkInfo.isConnected()) {
                    data.setState(0);
                } else {
                    data.setState(1);
                }
                message.setData(data);
                sendEgretMessage(GsonUtils.toJson(message));
            }
        });
        EventBus.getInstance().subscribe(this, "HM_BUS_KEY_TOKEN_TAG", new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String s) {
                runOnUiThread(() -> handleAuthInvalidDialog());
            }
        });

    }

    /**
     * Tells the game that the track identified by the message URL and sound type has finished.
     */
    private void sendPlayComplete(HmKidsAudioMessage hmKidsAudioMessage){
        sendEgretMessage(HmGsonUtils.beanToJson(HmEgretAudioPlayComplete.getInstance(hmKidsAudioMessage.getData().getUrl(), hmKidsAudioMessage.getData().getSoundType())));
    }

    /**
     * Sends the volume as a fraction of the maximum. For example, level 5 of 15 gives about 0.333.
     * With mMaxVolume at 0 nothing is sent, which avoids a division by zero.
     */
    private void sendVolumeMessage() {
        if (mMaxVolume > 0) {
            float volume = getCurrentVolume() * 1.f / mMaxVolume;
            HmLog.e(TAG, "bus onEvent声音 百分比: " + volume);
            HmBaseEgretMessage<HmEgretVolume.VolumeMessage> message = new HmEgretVolume();
            HmEgretVolume.VolumeMessage data = new HmEgretVolume.VolumeMessage();
            message.setProtocol(100140);
            message.setData(data);
            data.setOperType(3);
            data.setVolume(volume);
            sendEgretMessage(GsonUtils.toJson(message));
        }
    }

    /**
     * After the cloud finishes covering the screen, the progress dialog is shown beneath it.
     */
    private void showCloud() {
        if (mCoverDialog == null) {
            mCoverDialog = new HmCloudCoverDialog(this);
        }
        mCoverDialog.show();
        mCoverDialog.enterCloud(new HmCloudCoverDialog.IAnimatorListener() {
            @Override
            public void endAnimation() {
                showProgress();
            }
        });
    }

    /**
     * A single progress dialog is created on first use and shown again later, so repeated calls do
     * not create duplicates.
     */
    private void showProgress() {
        if (mRocketProgressDialog == null) {
            mRocketProgressDialog = new HmProgressDialog(HmCourseActivity.this, getSupportFragmentManager());
            mRocketProgressDialog.show();
        } else if (!mRocketProgressDialog.isShowing()) {
            mRocketProgressDialog.show();
        }
    }

    /**
     * Used when there is no network for the base game download. Retry restarts the whole
     * base-then-preload chain, and cancel closes the activity.
     */
    private void showRetryBaseGameDialog(HmHotfixInfo hotfixInfo, Throwable throwable) {
        HmMessageDialog.newBuild((BaseActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity()).setTitle("")
                .setCancelText(R.string.common_cancel)
                .setConfirmText(R.string.download_retry)
                .setMessage(HmDialogMessUtil.getDownloadErrorText(ErrorStage.DOWNLOAD, throwable))
                .setOnConfirmClickListener(new HmMessageDialog.OnViewClickListener() {
                    @Override
                    public void onClick(HmMessageDialog dialog) {
                        downloadBaseGameAndPreload(hotfixInfo);
                    }
                })
                .setOnCancelClickListener(new HmMessageDialog.OnViewClickListener() {
                    @Override
                    public void onClick(HmMessageDialog dialog) {
                        HmLog.e(TAG, "取消下载基座，finish");
                        finish();
                    }
                })
                .build()
                .show();
    }

    /**
     * Retry-only dialog for course downloads. It has no cancel listener, so cancelling just closes
     * the dialog.
     */
    private void showRetryEgretResDialog(HmEgretDownloadCourse hmEgretDownloadCourse, Throwable throwable) {
        HmMessageDialog.newBuild((BaseActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity()).setTitle(null)
                .setCancelText(R.string.common_cancel)
                .setConfirmText(R.string.download_retry)
                .setMessage(HmDialogMessUtil.getDownloadErrorText(ErrorStage.DOWNLOAD, throwable))
                .setOnConfirmClickListener(new HmMessageDialog.OnViewClickListener() {
                    @Override
                    public void onClick(HmMessageDialog dialog) {
                        downloadEgretRes(hmEgretDownloadCourse);
                    }
                })
                .build()
                .show();
    }

    /**
     * Called from onRunning. It loads the main hotfix script and injects it through the "excJs"
     * interface. On failure it removes the stored game version, so the next launch downloads the
     * base game again, and offers the error dialog. It also registers the floating-video callback,
     * which relies on mMessageHandler having been set in initEgret.
     */
    private void startHotFix() {
        HmCourseHandler.getMainJs(new HmCourseHandler.IParserCallback() {
            @Override
            public void onError() {
                Toast.makeText(HmCourseActivity.this, "本地热修复文件不存在", Toast.LENGTH_LONG).show();
                MmkvStore.getInstance().defaultStore().remove("hm_download_game");
                HmLog.i(TAG, "startHotFix: 删除本地版本记录，再次打开页面触发下载");
                displayErrorDialog();
            }

            @Override
            public void onNext(String mainJs) {
                if (nativeAndroid != null) {
                    nativeAndroid.callExternalInterface("excJs", mainJs);
                }
            }
        });
        //设置白鹭的悬浮视频回调
        mMessageHandler.setFloatVideoCallback(new IFloatVideoCallback() {
            @Override
            public void displayFloatVideo(HmEgretVideoPlayer hmEgretVideoPlayer) {
                HmLog.e("打开dialog的视频 layerIndex = 1");
                createVideoPopupWindowByMessage(hmEgretVideoPlayer);
            }

            @Override
            public void stopVideo() {
                HmCourseActivity.this.removePopVideoV2();
                HmCourseActivity.this.removePopVideoProgress();
            }
        });

    }

    public HmCourseActivity() {
    }

    /**
     * Completes the progress animation, then removes the progress dialog and the cloud 200 ms
     * later.
     */
    public void codePageFinish() {
        mDisplayCodePage = true;
        if (mRocketProgressDialog != null && mRocketProgressDialog.isShowing()) {
            mRocketProgressDialog.setComplete();
        }
        mRootView.postDelayed(() -> {
            dismissProgress();
            dismissCloudDialog();
        }, 200);
    }

    /**
     * Called when the game asks to remove the cloud. The first call in the process also reports a
     * successful home-page entry. The 200 ms delay lets the progress dialog show its completed
     * state before both overlays close.
     */
    @Override
    public void dismissCloudAnim() {
        if (!HmAppEnterHomePageEvent.isHasEnterHomePage()) {
            HmAppEnterHomePageEvent.setHasEnterHomePage(true);
            HmAppEnterHomePageEvent.sensorsToEvent(true, "");
        }
        if (mRocketProgressDialog != null && mRocketProgressDialog.isShowing()) {
            mRocketProgressDialog.setComplete();
        }
        mRootView.postDelayed(() -> {
            dismissProgress();
            closeCloud();
        }, 200);
    }

    /**
     * Dismisses only when the dialog is showing, its window and window manager exist and the
     * activity is not finishing. An IllegalArgumentException from dismiss is swallowed.
     */
    public void dismissLeeDiLoadingDialog() {
        if (mLeeDiDialog != null && mLeeDiDialog.isShowing()) {
            if ((mLeeDiDialog.getWindow() != null) && mLeeDiDialog.getWindow().getWindowManager() != null) {
                if (!isFinishing()) {
                    try {
                        mLeeDiDialog.dismiss();
                    } catch (IllegalArgumentException ignore) {
                    }
                }
            }
        }
    }

    /**
     * Every touch is passed to the taskbar before normal dispatch. taskbarDirector is created in
     * initView, so it must exist before touches arrive.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        taskbarDirector.proxyActivityTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    //隐藏编辑器恢复白鹭的正常显示。
    public void displayGame(boolean displayNext) {
        if (mFlHmEgret != null) {
            HmLog.i("恢复game大小");
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFlHmEgret.getLayoutParams();
            layoutParams.width = mRootView.getWidth();
            layoutParams.height = mRootView.getHeight();
            layoutParams.topMargin = 0;
            mFlHmEgret.setLayoutParams(layoutParams);
        }
        if (displayNext && mFlHmEgret != null) {
            mFlHmEgret.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayNextSection();
                }
            }, 300);
        }
    }

    /**
     * Resizes the game container the same way displayGame does, then sends the course task message
     * to the game.
     */
    public void displayTask() {
        if (mFlHmEgret != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFlHmEgret.getLayoutParams();
            layoutParams.width = mRootView.getWidth();
            layoutParams.height = mRootView.getHeight();
            layoutParams.topMargin = 0;
            mFlHmEgret.setLayoutParams(layoutParams);
        }
        sendEgretMessage(HmGsonUtils.beanToJson(HmEgretCourseTask.getInstance()));
    }

    /**
     * Opens the web editor for the current taskbar node with request code 700. Unlike
     * enterEditorByEgret, there is no cloud transition and no arrival callback, and the scratch
     * link data is added to the route item. The flag is set right after navigation is requested.
     */
    public void enterEditorByTaskbar(String url) {
        enterEditorPageByTaskbar = true;
        HmWebViewRouteItem item = new HmWebViewRouteItem();
        item.setPosition("上课页面");
        item.setUrl(url);
        item.setShowTaskbar(taskbarDirector.isShowing());
        item.setTaskbarMessMap(taskbarDirector.getTaskbarMessMap());
        item.setConfigDataJson(taskbarDirector.getBaseConfigData());

        item.setScratchLinkBean(taskbarDirector.getScratchLinkBean());
        item.setUrl(url);
        ARouter.getInstance().build("/hm/webpage-x5").withTransition(0, 0)
                .withSerializable("KEY_ROUTE_ITEM", item).navigation(HmCourseActivity.this, 700);
        inPlayingScratchEditorNode = true;
    }

    /**
     * A missing payload, missing data or any type other than 1 leaves through the cloud. Type 1
     * shows the error dialog.
     */
    @Override
    public void exitPage(HmExitPageMess hmExitPageMess) {
        if (hmExitPageMess == null) {
            exitEgretWithCloud();
            return;
        }
        HmExitPageMess.DataEntity data = hmExitPageMess.getData();
        if (data == null) {
            exitEgretWithCloud();
            return;
        }
        int type = data.getType();
        if (1 == type) {
            exitEgretWithDialog();
        } else {
            exitEgretWithCloud();
        }
    }

    /**
     * After the superclass finish, the transition animation is turned off and the game is exited.
     * The cover dialog is dismissed, cleared and set to null, so any later cloud request builds a
     * new one.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        if (null != exoVideo) {
            exoVideo.setVisibility(View.INVISIBLE);
        }
        if (mRootView != null) {
            mRootView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }

        if (mCoverDialog != null) {
            mCoverDialog.dismiss();
            mCoverDialog.clear();
        }
        mCoverDialog = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hm_egret_course;
    }

    /**
     * Closes the cloud before running the listener. If no cloud is showing, the listener runs
     * immediately, so callers always get their callback.
     */
    public void hideCloudAniIfNeed(HmCloudCoverDialog.IAnimatorListener listener) {
        if (mCoverDialog != null && mCoverDialog.isShowing()) {
            mCoverDialog.endCloud(listener);
        } else {
            listener.endAnimation();
        }
    }

    /**
     * Clears the code-page flag, restores the game, and then removes the editor fragment if one
     * was added.
     */
    public void hideCode(boolean displayNext) {
        mDisplayCodePage = false;
        HmLog.i("编辑器点击离开-x5");
        resetGame(displayNext);
        if (mHmCodeFragment != null) {
            HmLog.d("移除编辑器fragment");
            getSupportFragmentManager().beginTransaction().remove(mHmCodeFragment).commit();
        }
    }

    /**
     * Hides the game by pushing its container below the screen: with a root height of 800 the top
     * margin becomes 1000. It runs in a post so the root has a measured height, and the view stays
     * attached so the game keeps running.
     */
    public void hideGame() {//设置大小
        HmLog.i("隐藏game：1px/或者margin top整个容器高度");
        mRootView.post(() ->
                ((FrameLayout.LayoutParams) mFlHmEgret.getLayoutParams()).topMargin = mRootView.getHeight() + 200);
    }

    /**
     * Detaches the native root view entirely. showGame2 puts it back.
     */
    public void hideGame2() {
        mFlHmEgret.removeView(mRootFrameLayout);
    }

    /**
     * The hotfix observer finishes the activity when no game version is returned. A game version
     * equal to the local one skips straight to the preload step; any other value downloads the
     * base game first. For example, remote "2" with local "1" leads to downloadBaseGameAndPreload.
     */
    @Override
    protected void initData() {

        Mblog.setLogType(Mblog.LogType.MBLOG_NOMETHOD);
        BuglyUtils.setSceneTag(193316);

        mEgretViewModel = getViewModel(HmEgretViewModel.class);
        mEgretViewModel.getHotfixLiveData().observe(this, new Observer<HmHotfixInfo>() {
            @Override
            public void onChanged(HmHotfixInfo hmHotfixInfo) {
                dismissLeeDiLoadingDialog();
                String gameVersion = hmHotfixInfo.getGameVersion();
                if (TextUtils.isEmpty(gameVersion)) {
                    HmLog.e("热修复获取版本失败" + GsonUtils.toJson(hmHotfixInfo));
                    Toast.makeText(HmCourseActivity.this, "热修复获取版本失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (TextUtils.equals(gameVersion, hmHotfixInfo.getLocalGameVersion())) {
                    downloadPreload(hmHotfixInfo);
                } else {
                    downloadBaseGameAndPreload(hmHotfixInfo);
                }
            }
        });
        // The wait dialog is shown before the config request, so that the observer's dismiss call
        // closes it.
        showLeeDiLoadingDialog();
        mEgretViewModel.getAppConfig();
        // Messages produced by the view model are passed to the game unchanged.
        mEgretViewModel.getEgretMessageLiveData().observe(this, s -> sendEgretMessage(s));
        registerRxEvent();
        HmAppEnterHomePageEvent.start();
    }

    /**
     * Puts the cloud up immediately so the screen stays covered while the game loads, then looks
     * up views and creates the video wrapper, audio manager, taskbar and progress popup that later
     * steps depend on.
     */
    @Override
    protected void initView() {
        if (BuildConfig.HM_LOG_ENABLE) {
            Toast.makeText(this, HmVersionUtil.getInternalVersion(), Toast.LENGTH_LONG).show();
        }
        mCoverDialog = new HmCloudCoverDialog(this);
        mCoverDialog.show();
        mCoverDialog.enterCloudAnim(0.58f, () -> {
        });

        mViewTag = findViewById(R.id.view_left);

        mWebContainer = findViewById(R.id.fl_web_container);

        mFlHmEgret = findViewById(R.id.fl_hm_egret);

        exoVideo = findViewById(R.id.exoVideo);

        mRootView = findViewById(R.id.hm_course_root);

        mExoVideoImpl = new HmExoVideoImpl(this, exoVideo);

        //初始化音量
        initAudioManager(this);

        taskbarDirector = new HmTaskbarMain2(this);

        createPopVideoProgress();

        Log.i(TAG, "HmVersion：\nYnVpbGQuZGF0ZT0yMDIyLTEwLTExIDE2OjQzCmdpdC5icmFuY2g9cmVsZWFzZS9nb29nbGVfMS4wLjUKZ2l0LmNvbW1pdD1hZmFkYTc3MDM0NDdkYWZhNGE2ZmRkMmFmMzY5YzkxYTk2NTY4NjEy");
    }

    /**
     * Reports false until initEgret has stored hotfix info.
     */
    public boolean isEgretGrayMode() {
        if (mHotfixInfo == null) {
            return false;
        }
        return mHotfixInfo.isGrayMode();
    }


    /**
     * Only request 700, the editor, is handled. A missing intent or missing extras default isSkip
     * and result to 2 before the quit event is sent. The flag set when the editor opened chooses
     * the taskbar or game result path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        inPlayingScratchEditorNode = false;
        if (requestCode == 700) {
            int isSkip, result;
            if (data != null) {
                isSkip = data.getIntExtra("isSkip", 2);
                result = data.getIntExtra("interaction_passOrNot", 2);
            } else {
                isSkip = 2;
                result = 2;
            }
            HmCourseLinkEnterQuitEvent.quitLink(isSkip, result);
            if (enterEditorPageByTaskbar) {
                onResultByTaskbar(resultCode, data);
            } else {
                onResultByEgert(resultCode, data);
            }
        } else {
            HmLog.e(TAG, "未定义的请求码：" + requestCode);
        }
    }

    /**
     * The default font is replaced and the on-course flag is set before super.onCreate, so the
     * layout and the refreshed tracking properties already see them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HmLog.i(TAG, "进入豌豆编程首页");
        HmTypefaceUtil.replaceSystemDefaultFontFromAsset(this, "game/DFPYuanW9.TTF");
        AppPrefs.setHmOnCourse(true);
        SensorsTracker.refreshSuperProperties();
        super.onCreate(savedInstanceState);
    }

    /**
     * Reverses onCreate and onResume: the on-course flag is cleared, the no-network toast is
     * re-enabled, and the shared audio player, video wrapper, volume receiver, dialogs, web pools
     * and token manager are released or cleared.
     */
    @Override
    protected void onDestroy() {
        AppPrefs.setHmOnCourse(false);
        SensorsTracker.refreshSuperProperties();
        super.onDestroy();
        NetChangeReceiver.NetToastSwitch.getInstance().enableNoNetToast();

        HmAudioPlayerUtils.newInstance().release();

        if (mExoVideoImpl != null) {
            mExoVideoImpl.release(null);
        }

        if (mVolumeBroadcastReceiver != null) {
            mVolumeBroadcastReceiver.unregister(this);
        }

        if (authFailDialog != null && authFailDialog.isShowing()) {
            authFailDialog.dismiss();
        }

        if (mHmCodeFragment != null && mHmCodeFragment.isAdded()) {
            mHmCodeFragment = null;
        }
        if (mRocketProgressDialog != null && mRocketProgressDialog.isShowing()) {
            mRocketProgressDialog.dismiss();
        }
        mRocketProgressDialog = null;
        WebPools.getInstance().clear();

        if (mBgMusicMap != null) {
            mBgMusicMap.clear();
        }

        HmTokenManager.get().destory();
        HmLog.i(TAG, "离开豌豆编程首页");
    }

    /**
     * Called through the handler's state callback. The root turns black, and finish() sets it back
     * to transparent.
     */
    @Override
    public void onEgretResume() {
        if (mRootView != null) {
            mRootView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
        }
    }

    /**
     * For back, super.onKeyDown is not reached. A visible cloud, floating video or code page
     * absorbs the key; otherwise the game receives a back message and decides what to do. Volume
     * keys also step the floating video's own sound and then fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (taskbarDirector.isShowing()) {
                taskbarDirector.hiddenTaskbar();
            }
            removePopVideoProgress();
            if (mCoverDialog != null && mCoverDialog.isShowing()) {
                mCoverDialog.dismiss();
                return false;
            } else {
                if (removePopVideoV2()) return false;

                if (mDisplayCodePage) {
                    HmLog.i("当前处于编辑器中");
                    return false;
                }
                HmBaseEgretMessage message = new HmBaseEgretMessage();
                message.setProtocol(100144);
                message.setData(KVUtils.emptyItem());
                sendEgretMessage(HmGsonUtils.beanToJson(message));
                return false;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mPopVideoDemoV2 != null && mPopVideoDemoV2.getPopupWindow() != null && mPopVideoDemoV2.getPopupWindow().isShowing()) {
                mPopVideoDemoV2.soundReduction();
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mPopVideoDemoV2 != null && mPopVideoDemoV2.getPopupWindow() != null && mPopVideoDemoV2.getPopupWindow().isShowing()) {
                mPopVideoDemoV2.soundAdd();
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Tells the game it is pausing before the native engine, effect audio and video are paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sendEgretMessage(GsonUtils.toJson(HmEgretPageEvent.getPauseEvent()));
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
        HmAudioPlayerUtils.newInstance().pause();
        if (mExoVideoImpl != null) {
            mExoVideoImpl.pause(null);
        }
    }

    /**
     * Video resumes only when the taskbar's popup dialog is not showing. The volume receiver is
     * registered only once. Stack views are hidden in a post so the decor view is laid out first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inPlayingScratchEditorNode = false;
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
        if (mExoVideoImpl != null && !taskbarDirector.isShowPopTaskbarDialog()) {
            mExoVideoImpl.resume(null);
        }
        sendEgretMessage(GsonUtils.toJson(HmEgretPageEvent.getResumeEvent()));
        if (mVolumeBroadcastReceiver == null) {
            mVolumeBroadcastReceiver = new VolumeBroadcastReceiver();
            mVolumeBroadcastReceiver.register(this);
        }
        NetChangeReceiver.NetToastSwitch.getInstance().disableNoNetToast();
        HmAudioPlayerUtils.newInstance().resume();
        getWindow().getDecorView().post(() -> StackViewUtil.hide(HmCourseActivity.this));
    }

    /**
     * Called by the handler once the game runs. Only at this point is the hotfix script injected.
     */
    @Override
    public void onRunning() {
        HmAppEnterHomePageEvent.egretRunning();
        startHotFix();
    }

    @Override
    public void onStarting() {
        HmAppEnterHomePageEvent.egretStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyMainPageOpenCloudAnim();
    }

    /**
     * The cache dialog is created with the current message handler on first use, so it needs
     * initEgret to have run.
     */
    @Override
    public void openCacheView() {
        if (mHmCacheManagerDialog == null) {
            mHmCacheManagerDialog = new HmCacheManagerDialog(mMessageHandler, this);
        }
        mHmCacheManagerDialog.show();
    }

    /**
     * The source comes from the argument, while start receives a new, empty player object.
     */
    public void playVideo(HmEgretVideoPlayer hmEgretVideoPlayer) {
        mExoVideoImpl.setDataSource(hmEgretVideoPlayer);
        mExoVideoImpl.start(new HmEgretVideoPlayer());
    }

    @Deprecated
    private void notifyMainPageOpenCloudAnim() {
    }

    public void removePopVideoProgress() {
        if (hmVideoProgressMain != null && hmVideoProgressMain.isShowing()) {
            hmVideoProgressMain.dismissPopVideoProgress();
        }
    }

    /**
     * Returns true only when a popup was actually showing and has now been dismissed, detached
     * from the lifecycle and cleared. onKeyDown uses the result to absorb back.
     */
    public boolean removePopVideoV2() {
        if (this.mPopVideoDemoV2 != null && this.mPopVideoDemoV2.getPopupWindow() != null && this.mPopVideoDemoV2.getPopupWindow().isShowing()) {
            this.mPopVideoDemoV2.getPopupWindow().dismiss();
            getLifecycle().removeObserver(mPopVideoDemoV2);
            mPopVideoDemoV2 = null;
            return true;
        }
        return false;
    }

    //编辑器点击离开恢复白鹭并且重置白鹭的显示
    public void resetGame(boolean displayNext) {
        mWebContainer.setVisibility(View.GONE);
        displayGame(displayNext);
    }

    /**
     * Leaves the code page with displayNext true, so the game advances, then closes any floating
     * video.
     */
    public void resetGame2(View v) {
        hideCode(true);
        removePopVideoV2();
    }

    /**
     * Does nothing before initEgret creates the engine. Messages containing "\"callType\":2" are
     * left out of the log but are still sent, and empty messages are sent as well.
     */
    public void sendEgretMessage(String message) {
        if (nativeAndroid != null) {
            if (!TextUtils.isEmpty(message) && !message.contains("\"callType\":2")) {
                HmLog.e(TAG, "to Egret: ", message);
            }
            nativeAndroid.callExternalInterface("ocCallJs", message);
        }

    }

    /**
     * If a cloud is already showing, the listener runs at once instead of starting a second cloud
     * animation.
     */
    public void showCloudAniIfNeed(HmCloudCoverDialog.IAnimatorListener listener) {
        if (mCoverDialog == null) {
            mCoverDialog = new HmCloudCoverDialog(this);
        }
        if (mCoverDialog.isShowing()) {
            HmLog.e(TAG, "有云不显示新云");
            listener.endAnimation();
        } else {
            mCoverDialog.show();
            mCoverDialog.enterCloud(listener);
        }

    }

    @Override
    public void showCloudAnim() {
        showCloud();
    }

    //重新挂载白鹭视图
    public void showGame2() {
        int childCount = mFlHmEgret.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mFlHmEgret.getChildAt(i);
            if (childAt == mRootFrameLayout) {
                return;
            }
        }
        mFlHmEgret.addView(mRootFrameLayout);
        nativeAndroid.resume();
    }

    public void showLeeDiLoadingDialog() {
        if (mLeeDiDialog == null) {
            mLeeDiDialog = new WaitDialog(this).create();
        }
        if (!mLeeDiDialog.isShowing()) {
            mLeeDiDialog.show();
        }
    }

    /**
     * Stops only while the player reports a playback state. Otherwise the call is ignored.
     */
    public void stopVideo(HmEgretVideoPlayer hmEgretVideoPlayer) {
        if (!exoVideo.isInPlaybackState()) {
            return;
        }
        mExoVideoImpl.stop(hmEgretVideoPlayer);
    }

    /**
     * Toggles the progress bar only when video is playing, the bar exists and the current taskbar
     * node is a video node.
     */
    private void handleClickEvent() {
        if (mExoVideoImpl.isInPlaybackState() && hmVideoProgressMain != null && taskbarDirector.isPlayingVideoNode()) {
            hmVideoProgressMain.switchVideoProgress();
        }
    }

    /**
     * Starts playback, attaches the event listener, shows the progress popup if it is hidden, and
     * makes taps on the render view toggle that popup and record a tap tracking event. The render
     * view may not exist yet, in which case no tap handler is set.
     */
    public void playVideo(HmEgretVideoPlayer hmEgretVideoPlayer, HmExoVideoImpl.GodPlayerEventListener mPlayerListener) {
        mExoVideoImpl.setDataSource(hmEgretVideoPlayer);
        mExoVideoImpl.start(new HmEgretVideoPlayer());
        mExoVideoImpl.setGodPlayerEventListener(mPlayerListener);
        if (hmVideoProgressMain != null) {
            if (!hmVideoProgressMain.isShowing()) {
                hmVideoProgressMain.showPopVideoProgress(mExoVideoImpl, hmEgretVideoPlayer);
            }
        }
        if (this.exoVideo.getRender() != null && this.exoVideo.getRender().getRenderView() != null) {
            this.exoVideo.getRender().getRenderView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClickEvent();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
