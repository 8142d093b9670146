/*
 * Screen that hosts the spirit_1 course in a LayaBoxWrapper and plays course videos Laya asks for.
 * initView2 wires views, attaches the shared course video view and runs the cloud entry animation;
 * when it ends, the view model reports start state 1, and on either outcome the loading animation
 * shows, clouds clear and Laya starts, its load event hiding the animation. Exiting reports end
 * state 2 and resets shared voice and course managers. Videos play from cache or after download,
 * and Laya gets a stop message when playback ends or closes.
 */
package com.fendadex.think.spirit;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.download.callback.DownloadCallback;
import com.fendadex.common.download.manager.DownloadManager;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.PageState;
import com.fendadex.obberen.pad.enums.ResultCallback;
import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance.OnVideoCompletion;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

@Route(path = "/spirit/spiritfragment")
public class SpiritsFragment extends KlzzBaseLayaFragment implements View.OnClickListener {

    public static SpiritsFragment newInstance() {
        return new SpiritsFragment();
    }

    /**
     * layaView, backButton and contentLayout are set in initView2; getLayaContainer and the Laya
     * callbacks rely on layaView being set by then.
     */
    LayaBoxWrapper layaView;
    ImageView backButton;

    FrameLayout contentLayout;

    private SpiritsViewModel viewModel;

    /**
     * Handles events from Laya: audio playback is left to the adapter's own behavior, video
     * preview requests are served here, and the load event ends the loading animation.
     */
    private LayaEventAdapter layaCallback = new LayaEventAdapter() {


        @Override
        public boolean onPlayAudio(String key, String defValue) {
            return super.onPlayAudio(key, defValue);
        }

        @Override
        public void onVideoPreview(String fileName, int showClose) {
            // Config comes from GlobalState first and falls back to the persisted copy; with
            // neither, the host is empty.
            AppConfigBean appConfigBean = GlobalState.getAppConfig();
            if (appConfigBean == null) {
                appConfigBean = AppConfigBeanDoKV.newInstance().getAppConfigBean();
            }
            String host = appConfigBean != null ? appConfigBean.getCdn_host() : "";
            String serverUrl = host + "/video/class/" + fileName;
            String url = "";
            // url is the last path segment of serverUrl and names the cache file. With host H and
            // fileName sub/clip.mp4, serverUrl is H/video/class/sub/clip.mp4 and url is clip.mp4.
            // With an empty host, serverUrl starts with a slash, indexOf gives 0, url stays empty
            // and nothing plays; an empty fileName also yields an empty url.
            if (serverUrl.indexOf("/") > 0) {
                url = serverUrl.substring(serverUrl.lastIndexOf("/") + 1);
            }
            if (com.blankj.utilcode.util.StringUtils.isEmpty(url)) {
                return;
            }

            String localPath = StorageUtils.getCachePathFor(url);
            File localFile = new File(localPath);
            // onCompleted notifies Laya and then hides the video view; onClose only notifies Laya.
            OnVideoCompletion callback = new OnVideoCompletion() {
                @Override
                public void onCompleted() {
                    sendStopVideoCommand();
                    CourseVideoViewInstance.getInstance().hideVideo();
                }

                @Override
                public void onClose() {
                    sendStopVideoCommand();
                }
            };

            // A cached file plays immediately, and showClose sets the back button once playback
            // has started.
            if (localFile.exists()) {
                CourseVideoViewInstance.getInstance().playVideo(Uri.fromFile(new File(localPath)), true, true, callback);
                CourseVideoViewInstance.getInstance().setBackButton(showClose);
                return;
            }
            // The callback plays localPath, not the passed file. Progress is ignored; a failed
            // download plays nothing and sends the stop command to Laya.
            String downloadPath = StorageUtils.getCacheDirPath() + File.separator + "localResource";
            DownloadManager.getInstance().getDelegate().download(serverUrl, downloadPath, "", new DownloadCallback<File>(StorageUtils.getCacheDirPath(), localFile.getName()) {
                @Override
                public void onSuccess(File f) {
                    CourseVideoViewInstance.getInstance().playVideo(Uri.fromFile(new File(localPath)), true, true, callback);
                    CourseVideoViewInstance.getInstance().setBackButton(showClose);
                }

                @Override
                public void onError(Throwable e, Object tag) {
                    sendStopVideoCommand();
                }

                @Override
                public void onProgress(Object tag, long progress, long total) {
                }
            });

        }

        @Override
        public void onLayaLoaded() {
            // Ends the loading animation that was shown when the start request returned.
            layaView.hiddenLoadingAnim();
        }

    };


    /**
     * Sends {cmd: noticeLaya, args: {type: video, act: stop, isEnd: true}} through sendToLaya.
     */
    private void sendStopVideoCommand() {


        JsonObject obj = new JsonObject();

        obj.addProperty("cmd", "noticeLaya");

        JsonObject args = new JsonObject();
        args.addProperty("type", "video");
        args.addProperty("act", "stop");
        args.addProperty("isEnd", true);

        obj.add("args", args);

        sendToLaya(obj);
    }

    @Override
    public void onCanExit() {
        // Runs before the superclass exit: cancels course tasks, resets voice-wave state and
        // reports end state 2 with a null callback, so that request's result is ignored.
        PageEvent.trackEventSecond(78);
        CourseManager.getInstance().cancelAllTasks();
        VoiceWaveManager.getInstance().reset();
        VoiceWaveManager.getInstance().clearStates();
        viewModel.loadData(2, null);
        super.onCanExit();
    }

    @Override
    public String getLayaUrl() {
        // Same config fallback as onVideoPreview; with no config the result is the relative path
        // /video/class/index.js?course=spirit_1.
        AppConfigBean appConfigBean = GlobalState.getAppConfig();
        if (appConfigBean == null) {
            appConfigBean = AppConfigBeanDoKV.newInstance().getAppConfigBean();
        }
        String host = "";
        if (appConfigBean != null) {
            host = appConfigBean.getCdn_host();
        }

        String url = host + "/video/class/index.js?course=spirit_1";


        return url;
    }

    @Override
    public FrameLayout getLayaContainer() {
        // layaView is created in initView2, so this must not be called before it.
        return layaView.getLayaContent();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_spirits;
    }

    @Override
    protected void initData2() {
        // Page event 78; onCanExit sends trackEventSecond with the same id.
        PageEvent.trackEvent(78);
    }

    @Override
    protected void initView2() {
        contentLayout = (FrameLayout) findView(R.id.fl_content);
        backButton = (ImageView) findView(R.id.iv_back);
        backButton.setOnClickListener(this);
        // The wrapper is built on fl_content, and its inner content frame is what the video view
        // attaches to and getLayaContainer returns.
        layaView = new LayaBoxWrapper(contentLayout);

        viewModel = new SpiritsViewModel();

        // Clears any voice-wave state held by the shared manager before the course starts.
        VoiceWaveManager.getInstance().clearStates();

        CourseVideoViewInstance.getInstance().attach(this, layaView.getLayaContent());
        // 开始动画，请求服务端接口
        enterProgressCloudAnim(new LottieAnimationActivity.AnimationEndListener() {
            @Override
            public void endAnimation() {
                // Start state 1. The callback runs on success and on failure (with null), so Laya
                // starts even when the request fails.
                viewModel.loadData(1, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        layaView.showLoadingAnim();

                        disperseCloudAnim();

                        initLaya();
                    }
                });
            }
        });
    }

    @Override
    public ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Back only exits once pageState is PREPARED; earlier taps do nothing, though the click is
        // still tracked below.
        if (pageState == PageState.PREPARED) {
            callExitPage();
        }


        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        return layaCallback;
    }

    @Override
    public StageParams createLayaHelper() {
        // Laya start parameters for LessonType.SPIRITS, with getType returning 1.
        return new StageParams(LessonType.SPIRITS) {

            @Override
            public JsonObject toJson() {
                // 参数配置回调
                JsonObject object = new JsonObject();

                // host here is the game domain from AppConfigReader, not the CDN host used for the
                // script URL.
                object.addProperty("host", AppConfigReader.getGameDomain());

                object.addProperty("showRoomInfo", 0);

                object.addProperty("resolutionWidth", ScreenUtils.getScreenWidth());
                // 高度减去可见的导航栏高度
                object.addProperty("resolutionHeight", ScreenUtils.getScreenHeight() - (com.blankj.utilcode.util.BarUtils.isNavBarVisible(com.blankj.utilcode.util.ActivityUtils.getTopActivity()) ? com.blankj.utilcode.util.BarUtils.getNavBarHeight() : 0));
                // Same course id as the query string in getLayaUrl.
                object.addProperty("course", "spirit_1");

                return object;
            }

            @Override
            public int getType() {
                return 1;
            }
        };
    }

    @Override
    public boolean needsLayaAudio() {
        return true;
    }
}
