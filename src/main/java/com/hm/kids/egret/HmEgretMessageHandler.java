/*
 * Receives JSON messages from an Egret runtime and routes each one by its integer protocol to a
 * parser and then to an optional listener. The constructor registers this object under "webCall",
 * so the runtime calls callback. callback reads the protocol from a base bean and parses the same
 * string again into a protocol-specific bean inside the branch. Replies go back through
 * sendMessage to the IMessageCallback. Listeners are plain fields set through setters; any
 * listener still unset makes its messages a silent no-op. setupLocalMainClient must be called
 * before the first parsable message, because callback ends by forwarding every such message
 * through that client.
 */
package com.hm.kids.egret;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.bean.HmEgretAudioPlayComplete;
import com.hm.kids.bean.HmEgretClickEvent;
import com.hm.kids.bean.HmEgretCloudAnim;
import com.hm.kids.bean.HmEgretCourseInfo;
import com.hm.kids.bean.HmEgretDownloadCourse;
import com.hm.kids.bean.HmEgretFrameRateEvent;
import com.hm.kids.bean.HmEgretHttpMessage;
import com.hm.kids.bean.HmEgretPreviewLoadEvent;
import com.hm.kids.bean.HmEgretUrlMessage;
import com.hm.kids.bean.HmEgretUserInfo;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmEgretVolume;
import com.hm.kids.bean.HmExitPageMess;
import com.hm.kids.bean.HmKidsAudioMessage;
import com.hm.kids.bean.HmOperateWebMessage;
import com.hm.kids.manager.HmEgretEventManager;
import com.hm.kids.manager.HmEgretStorageManager;
import com.hm.kids.service.HmLocalMainClient;
import com.hm.kids.taskbar.HmTaskbarMain2;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.video.IVideoBridge;
import com.fendadex.obberen.pad.bean.AuthorizationBeanDoKV;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;

import egret.nativeandroid.launch.EgretLaunchConfig;

import java.util.List;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * Implements the native interface whose callback(String) is the single entry point for all
 * courseware messages, and also holds the listener setters and the listener interfaces.
 */
public class HmEgretMessageHandler implements INativePlayer.INativeInterface {
    private static final String TAG = "->>HmEgretMessage";

    /**
     * Runtime launcher on which the interfaces are registered; it is read only while the
     * constructor runs.
     */
    private EgretLaunchConfig mEgretNativeAndroid;
    private Context mContext;

    /**
     * Receives runtime lifecycle, cloud animation, resume, exit-page and cache-view events.
     */
    private IStateCallBack mStateCallBack;
    private IAudioPlayer mAudioPlayer;
    private IOperateWebCallBack mOperateWebCallBack;
    private IHttpRequest mIHttpRequest;
    private IWebViewCallback mWebViewCallback;
    private IClickEventCallBack mClickEventCallBack;//全局点击事件回调
    private IPreviewLoadEventCallBack mPreviewLoadEventCallBack;
    private ITaskbarMessCallBack mTaskbarMessCallBack;
    private IDownloadResource mDownloadResource;
    private IEyeCallback mIEyeCallback;
    private ICourseTaskCallback mCourseTaskCallback;
    private IFrameRateEventCallBack mFrameRateEventCallBack;
    /**
     * Consulted only by playerVideo, to block courseware pause and stop, and to hold back
     * protocol-5 starts while the taskbar pop dialog shows.
     */
    private HmTaskbarMain2 mTaskbarDirector;

    /**
     * Outbound channel to Egret, used by sendMessage, by the audio fallback reply and by the
     * storage and event managers.
     */
    private IMessageCallback mMessageCallback;
    private IFloatVideoCallback mFloatVideoCallback;
    private IVideoBridge mVideoBridge;

    /**
     * Listeners are registered only when both arguments are non-null; otherwise this handler never
     * receives any runtime message.
     */
    public HmEgretMessageHandler(Context context, EgretLaunchConfig egretNativeAndroid) {
        mContext = context;
        mEgretNativeAndroid = egretNativeAndroid;
        if (mEgretNativeAndroid != null && mContext != null) {
            initListener();
        }
    }

    /**
     * Registers this object for "webCall" messages and adds lambdas for the state, error and JS
     * error channels.
     */
    private void initListener() {
        mEgretNativeAndroid.registerInterface("webCall", this);
        mEgretNativeAndroid.registerInterface("@onState", s -> {
            HmLog.e(TAG, "initListener onState: " + s);
            // "running" is tested first and returns after notifying, so a state string that
            // contains both words triggers only onRunning; with no state callback set, neither
            // branch does anything.
            if (!TextUtils.isEmpty(s) && -1 != s.indexOf("running")) {
                if (mStateCallBack != null) {
                    mStateCallBack.onRunning();
                    return;
                }
            }
            if (!TextUtils.isEmpty(s) && -1 != s.indexOf("starting")) {
                if (mStateCallBack != null) {
                    mStateCallBack.onStarting();
                }
            }
        });
        // 注册Egret中的错误信息监听
        mEgretNativeAndroid.registerInterface("@onError", s -> HmLog.i(TAG, "onError: " + s));
        // 注册Egret中的JS错误信息监听
        mEgretNativeAndroid.registerInterface("@onJSError", s -> HmLog.i(TAG, "onJSError: " + s));
    }

    /**
     * Empty input is dropped before parsing, and nothing is forwarded to the local main client for
     * it.
     */
    @Override
    public void callback(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        HmLog.d(TAG, "callback: 来自egret消息:", s);
        HmBaseEgretMessage baseEgretMessage = HmGsonUtils.jsonToBean(s, HmBaseEgretMessage.class);
        // An unparsable message returns here and so also skips the forward to the local main
        // client at the end.
        if (baseEgretMessage == null) {
            return;
        }
        int protocol = baseEgretMessage.getProtocol();
        switch (protocol) {
            // Both protocols reply with the incoming message, but with its data replaced by a new
            // empty course-info object, so the reply carries whatever protocol came in.
            case 100000:
            case 100002:
                HmEgretCourseInfo mEgretCourseInfo = HmGsonUtils.jsonToBean(s, HmEgretCourseInfo.class);
                mEgretCourseInfo.setData(new HmEgretCourseInfo.EgretCourseInfo());
                sendMessage(HmGsonUtils.beanToJson(mEgretCourseInfo));
                break;
            // getUserInfo returns "" when no user is stored, and sendMessage drops empty strings,
            // so in that case Egret gets no reply.
            case 100001:
                String user = getUserInfo();
                sendMessage(user);
                break;
            case 100117:
                // Course parsing is delegated to HmCourseHandler and its result is sent back
                // unchanged.
                String localCourse = HmCourseHandler.parserLocalCourse(s);
                sendMessage(localCourse);
                break;
            case 100136:
                if (mStateCallBack != null) {
                    mStateCallBack.openCacheView();
                }
                break;

            case 100126:
                playerAudio(s);
                break;
            case 100128://视频实现
                playerVideo(s);
                break;
            case 100140://视频音量控制
                dispatchVolume(s);
                break;
            case 100139://云开关
                dispatchCloud(s);
                break;
            case 100130://h5方式请求
                // The bean is parsed even when no HTTP listener is set; the listener receives both
                // the raw string and the bean.
                HmEgretHttpMessage egretHttpMessage = HmGsonUtils.jsonToBean(s, HmEgretHttpMessage.class);
                if (mIHttpRequest != null) {
                    mIHttpRequest.h5Request(s, egretHttpMessage);
                }
                break;
            case 100131://加载url
                HmEgretUrlMessage urlMessage = HmGsonUtils.jsonToBean(s, HmEgretUrlMessage.class);
                if (mWebViewCallback != null) {
                    mWebViewCallback.callWeb(urlMessage);
                }
                break;
            case 100132://开启护眼模式
                if (mIEyeCallback != null) {
                    mIEyeCallback.eyeProtect();
                }
                break;
            case 100133://课程下载
                // Unlike the HTTP branch, the bean here is parsed only when a download listener
                // exists.
                if (mDownloadResource != null) {
                    HmEgretDownloadCourse egretDownloadCourse = HmGsonUtils.jsonToBean(s, HmEgretDownloadCourse.class);
                    mDownloadResource.downloadCourse(s, egretDownloadCourse);
                }
                break;
            case 100146://操作webView
                dispatchOperateWebEvent(s);
                break;

            case 100147:
                if (mCourseTaskCallback != null) {
                    mCourseTaskCallback.hideEgretView();
                }
                break;
            case 100106:
                if (mStateCallBack != null) {
                    mStateCallBack.onEgretResume();
                }
                break;
            case 100135:
                if (mStateCallBack != null) {
                    HmExitPageMess exitPageMess = HmGsonUtils.jsonToBean(s, HmExitPageMess.class);
                    mStateCallBack.exitPage(exitPageMess);
                }
                break;
            // All three task protocols are passed on raw, without parsing, to the taskbar
            // listener.
            case 100149:
            case 100151:
            case 100152:
                handlerTaskMessage(s);
                break;
            case 100161://电子书预览资源加载完成
                dispatchPreviewLoadEvent(s);
                break;
            case 100153://全局点击
                dispatchClickEvent(s);
                break;
            case 100148:
                dispatchFrameRateEvent(s);
                break;
            case 100142:
                // The storage and event managers receive mMessageCallback even when it is null, so
                // their reply handling decides what happens then.
                HmEgretStorageManager.getInstance().handlerMessage(s, mMessageCallback);
                break;
            case 100143:
                HmEgretEventManager.handle(s, mMessageCallback);
                break;
            // Unknown protocols are only logged, and they still reach the forward below.
            default:
                HmLog.e(TAG, "callback: 未被处理的消息" + baseEgretMessage.getProtocol());
                break;
        }
        // Every message that parsed is forwarded with code 3 to the local main client after
        // dispatch, whether or not a branch handled it.
        mLocalMainClient.send(3, s);
    }


    /**
     * The bean is passed on exactly as jsonToBean returned it, so the listener may receive null,
     * which callback shows that method can return.
     */
    private void dispatchClickEvent(String s) {
        HmEgretClickEvent egretClickEvent = HmGsonUtils.jsonToBean(s, HmEgretClickEvent.class);
        if (mClickEventCallBack != null) {
            mClickEventCallBack.callback(egretClickEvent);
        }

    }

    /**
     * Like the click dispatch, the bean is parsed before the listener check and is passed on even
     * if it is null.
     */
    private void dispatchPreviewLoadEvent(String s) {
        HmEgretPreviewLoadEvent loadEvent = HmGsonUtils.jsonToBean(s, HmEgretPreviewLoadEvent.class);
        if (mPreviewLoadEventCallBack != null) {
            mPreviewLoadEventCallBack.callback(loadEvent);
        }
    }

    private void dispatchFrameRateEvent(String s) {
        HmEgretFrameRateEvent frameRateEvent = HmGsonUtils.jsonToBean(s, HmEgretFrameRateEvent.class);
        if (mFrameRateEventCallBack != null) {
            mFrameRateEventCallBack.callback(frameRateEvent);
        }
    }

    //音频实现
    private void playerAudio(String s) {
        // A message with no bean or no data still gets an audio-complete reply built from "" and
        // 0. A valid message sent while no audio player is set gets no reply, because
        // dispatchAudio returns silently.
        HmKidsAudioMessage audioMessage = HmGsonUtils.jsonToBean(s, HmKidsAudioMessage.class);
        if (null != audioMessage && null != audioMessage.getData()) {
            dispatchAudio(audioMessage);
        } else {
            if (mMessageCallback != null) {
                HmEgretAudioPlayComplete mEgretAudioPlayComplete = HmEgretAudioPlayComplete.getInstance("", 0);
                String messageJson = HmGsonUtils.beanToJson(mEgretAudioPlayComplete);
                mMessageCallback.sendMessage(messageJson);
            }
        }
    }

    //视频实现
    private void playerVideo(String s) {
        // The bean, its data and the video bridge must all be present; with no bridge, even
        // float-layer videos are dropped, because that check comes first.
        HmEgretVideoPlayer mEgretVideo = HmGsonUtils.jsonToBean(s, HmEgretVideoPlayer.class);
        if (mEgretVideo == null) {
            return;
        }
        HmEgretVideoPlayer.EgretVideoPlayer data = mEgretVideo.getData();
        if (data == null) {
            return;
        }
        String url = data.getUrl();
        int operType = data.getOperType();
        if (mVideoBridge == null) {
            return;
        }

        // Layer index 1 sends the whole message to the float video listener and skips the operType
        // handling below; without a float listener, a layer-1 message is handled as a normal
        // video.
        if (mFloatVideoCallback != null && 1 == data.getLayerIndex()) {
            mFloatVideoCallback.displayFloatVideo(mEgretVideo);
            return;
        }

        // operType 1 starts or resumes, 2 pauses, 3 stops, 4 echoes the message, 5 starts, 6 seeks
        // and 7 sets the volume; other values are logged.
        switch (operType) {
            case 1:
                // An empty url resumes the current video. A non-empty url resizes the view to rect
                // first, then sets the source and starts, so playback opens at the new size.
                if (TextUtils.isEmpty(url)) {
                    mVideoBridge.resume(mEgretVideo);
                    HmLog.i(TAG, "playerVideo: 恢复视频");
                } else {
                    List<Integer> rect = data.getRect();
                    mVideoBridge.changeVideoSize(rect, mEgretVideo);
                    mVideoBridge.setDataSource(mEgretVideo);
                    mVideoBridge.start(mEgretVideo);
                    HmLog.i(TAG, "playerVideo: 开始从0播放视频");
                }
                break;
            case 2:
                // While the taskbar reports a video node is playing, pause and stop from the
                // courseware are ignored. Without a taskbar director, they are always performed.
                if (null != mTaskbarDirector && mTaskbarDirector.isPlayingVideoNode()) {
                    HmLog.e(TAG, "正在播放视频环节，不接受/忽略课件的暂停协议。");
                    return;
                }
                mVideoBridge.pause(mEgretVideo);
                HmLog.e(TAG, "playerVideo: 暂停视频");
                break;
            case 3:
                // Stop follows the same taskbar rule as pause. After stopping, the view is reset
                // to full screen and any float video is stopped too.
                if (null != mTaskbarDirector && mTaskbarDirector.isPlayingVideoNode()) {
                    HmLog.e(TAG, "正在播放视频环节，不接受/忽略课件的停止协议。");
                    return;
                }
                mVideoBridge.stop(mEgretVideo);
                mVideoBridge.videoSizeFullScreen();
                HmLog.e(TAG, "playerVideo: 视频停止");

                if (null != mFloatVideoCallback) {
                    mFloatVideoCallback.stopVideo();
                }
                break;
            case 4:
                HmLog.i(TAG, "playerVideo: 视频截图todo");
                // The raw message is sent back unchanged, so the reply carries the same protocol
                // and data.
                sendMessage(s);
                break;
            case 5://恢复视频播放
                // While the taskbar pop dialog is showing, a start request is dropped rather than
                // queued, so nothing replays it when the dialog closes.
                if (null != mTaskbarDirector && mTaskbarDirector.isShowPopTaskbarDialog()) {
                    // 任务栏弹窗显示时不处理
                } else {
                    mVideoBridge.start(mEgretVideo);
                    HmLog.i(TAG, "playerVideo: 恢复视频播放");
                }

                break;
            case 6:
                // The seek value is passed through without any range check here.
                mVideoBridge.seekTo(data.getSeek(), mEgretVideo);
                HmLog.i(TAG, "playerVideo: 视频拖动");
                break;
            case 7:
                // Same effect as volume operType 1, but this one arrives on the video protocol.
                mVideoBridge.changeVolume(data.getVolume());
                break;
            default:
                HmLog.i(TAG, "playerVideo: 未知的视频消息");
                break;
        }
    }

    /**
     * operType 1 sets the video volume and operType 2 queries it; any other value, or a missing
     * bridge, does nothing and sends no reply.
     */
    private void dispatchVolume(String s) {
        HmEgretVolume egretVolume = HmGsonUtils.jsonToBean(s, HmEgretVolume.class);
        if (egretVolume == null) {
            return;
        }
        HmEgretVolume.VolumeMessage data = egretVolume.getData();
        if (data == null) {
            return;
        }
        int operType = data.getOperType();
        if (1 == operType) {
            // 更新视频音量
            if (mVideoBridge != null) {
                // 视频音量更新
                mVideoBridge.changeVolume(egretVolume.getData().getVolume());
            }
        } else if (2 == operType) {
            // 获取当前视频音量大小并回调给白鹭
            if (mVideoBridge != null) {
                // The query writes the current volume into the parsed request and returns the
                // whole object. For example, a request with operType 2 comes back with the same
                // protocol and data.volume set to, say, 0.5.
                float currentVolume = mVideoBridge.getVideoVolume();
                data.setVolume(currentVolume);
                // Serialized with GsonUtils instead of HmGsonUtils, unlike every other reply in
                // this class.
                sendMessage(GsonUtils.toJson(egretVolume));
            }
        }
    }

    private void dispatchAudio(HmKidsAudioMessage audioMessage) {
        HmLog.i(TAG, "playerAudio: 处理音频消息");
        final int operType = audioMessage.getData().getOperType();
        // operType 3 passes the same message to both the background player and the effects player,
        // background first.
        if (3 == operType) {
            if (mAudioPlayer == null) {
                return;
            }
            mAudioPlayer.playBg(audioMessage);
            mAudioPlayer.playEffects(audioMessage);
        } else {
            if (mAudioPlayer == null) {
                return;
            }
            // soundType 0 plays a short effect, and any other value is treated as background; for
            // example, soundType 2 goes to playBg.
            int soundType = audioMessage.getData().getSoundType();
            if (soundType == 0) {
                HmLog.i(TAG, "playerAudio: 普通短音乐");
                mAudioPlayer.playEffects(audioMessage);
            } else {
                HmLog.i(TAG, "playerAudio: 背景音乐");
                mAudioPlayer.playBg(audioMessage);
            }
        }
    }

    private void dispatchCloud(String s) {
        HmEgretCloudAnim cloudAnim = HmGsonUtils.jsonToBean(s, HmEgretCloudAnim.class);
        if (cloudAnim == null) {
            return;
        }

        HmEgretCloudAnim.CloudAnim data = cloudAnim.getData();
        if (data == null) {
            return;
        }

        int aniType = data.getAniType();
        // Only aniType 1 is acted on. Within it, operType 1 calls showCloudAnim and 2 calls
        // dismissCloudAnim; all other values are ignored.
        if (1 == aniType) {
            int operType = data.getOperType();
            if (1 == operType) {
                if (mStateCallBack != null) {
                    HmLog.e(TAG, "dispatchCloud: 关云");
                    mStateCallBack.showCloudAnim();
                }
            } else if (2 == operType) {
                if (mStateCallBack != null) {
                    HmLog.e(TAG, "dispatchCloud: 开云");
                    mStateCallBack.dismissCloudAnim();
                }
            }
        }
    }


    private void dispatchOperateWebEvent(String s) {
        HmOperateWebMessage operateWebMessage = HmGsonUtils.jsonToBean(s, HmOperateWebMessage.class);
        if (operateWebMessage == null) {
            return;
        }
        JsonObject data = operateWebMessage.getData();
        if (data == null) {
            return;
        }

        String jsonKey;
        try {
            // A missing "action" makes get return null, and a non-string value makes getAsString
            // throw; both land in the catch, which turns the key into "" and so into the default
            // branch.
            jsonKey = data.get("action").getAsString();
        } catch (Exception e) {
            HmLog.e(TAG, e);
            jsonKey = "";
        }

        switch (jsonKey) {
            // The listener receives the whole data object, not just the action, so it can read any
            // other fields Egret sent.
            case "requireExitEditor":
                if (mOperateWebCallBack != null) {
                    mOperateWebCallBack.requireExitEditor(data);
                }
                break;
            default:
                HmLog.e(TAG, "白鹭发来未实现的webView操作动作");
                break;
        }
    }

    private String getUserInfo() {
        // Returns "" when no user is stored; the caller then sends nothing.
        UserBean userBean = UserBeanDoKV.newInstance().getUserBean();
        if (null == userBean) {
            return "";
        }

        HmEgretUserInfo.EgretUserInfo egretUserInfo = new HmEgretUserInfo.EgretUserInfo();
        // The token is read from the authorization store even when the user bean has no data; in
        // that case the nickname and id stay unset.
        egretUserInfo.setToken(AuthorizationBeanDoKV.newInstance().getKlzz_ol_home_auth());
        UserBean.DataBean dataBean = userBean.getData();
        if (dataBean != null) {
            egretUserInfo.setUserNickName(dataBean.getNickname());
            egretUserInfo.setUserId(dataBean.getId());
        }
        // The release flag and native version are fixed values here, not read from the build.
        egretUserInfo.setIsRelease("1");
        egretUserInfo.setNativeVerson("1.5.0");
        HmEgretUserInfo mEgretCourseInfo = new HmEgretUserInfo();
        // The reply is tagged with protocol 100001, the same number as the request that triggers
        // it.
        mEgretCourseInfo.setProtocol(100001);
        mEgretCourseInfo.setData(egretUserInfo);
        return HmGsonUtils.beanToJson(mEgretCourseInfo);
    }

    /**
     * Drops empty messages, and drops all messages silently while no message callback is set.
     */
    public void sendMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (mMessageCallback != null) {
            mMessageCallback.sendMessage(message);
        }
    }

    /**
     * Forwards the raw string untouched; the taskbar listener does its own parsing.
     */
    private void handlerTaskMessage(String s) {
        if (mTaskbarMessCallBack != null) {
            mTaskbarMessCallBack.callBack(s);
        }
    }

    public void setStateCallBack(IStateCallBack stateCallBack) {
        mStateCallBack = stateCallBack;
    }

    /**
     * Audio messages are ignored while no player is set.
     */
    public void setAudioPlayer(IAudioPlayer videoAudioMix) {
        mAudioPlayer = videoAudioMix;
    }

    public void setOperateWebCallBack(IOperateWebCallBack operateWebCallBack) {
        mOperateWebCallBack = operateWebCallBack;
    }

    public void setHttpRequestCallBack(IHttpRequest httpRequest) {
        mIHttpRequest = httpRequest;
    }

    public void setWebViewCallback(IWebViewCallback webViewCallback) {
        mWebViewCallback = webViewCallback;
    }

    public void setClickEventCallBack(IClickEventCallBack clickEventCallBack) {
        this.mClickEventCallBack = clickEventCallBack;
    }

    public void setPreviewLoadEventCallBack(IPreviewLoadEventCallBack previewLoadEventCallBack) {
        mPreviewLoadEventCallBack = previewLoadEventCallBack;
    }

    public void setTaskbarMessCallBack(ITaskbarMessCallBack taskbarMessCallBack) {
        mTaskbarMessCallBack = taskbarMessCallBack;
    }

    public void setDownloadResourceCallBack(IDownloadResource downloadResourceCallBack) {
        mDownloadResource = downloadResourceCallBack;
    }

    public void setIEyeCallback(IEyeCallback IEyeCallback) {
        mIEyeCallback = IEyeCallback;
    }

    public void setICourseTaskCallback(ICourseTaskCallback courseTaskCallback) {
        mCourseTaskCallback = courseTaskCallback;
    }

    public void setFrameRateEventCallBack(IFrameRateEventCallBack frameRateEventCallBack) {
        mFrameRateEventCallBack = frameRateEventCallBack;
    }

    public void setMessageCallback(IMessageCallback messageCallback) {
        mMessageCallback = messageCallback;
    }

    public void setFloatVideoCallback(IFloatVideoCallback floatVideoCallback) {
        mFloatVideoCallback = floatVideoCallback;
    }

    public void setVideoBridge(IVideoBridge videoBridge) {
        mVideoBridge = videoBridge;
    }

    /**
     * Receives a copy of every parsed message from callback, so it must be set before Egret starts
     * sending.
     */
    private HmLocalMainClient mLocalMainClient;

    public void setupLocalMainClient(HmLocalMainClient client) {
        this.mLocalMainClient = client;
    }

    /**
     * Gives other components the same outbound channel, so their replies reach Egret the same way
     * this handler's do.
     */
    public IMessageCallback getMessageCallback() {
        return mMessageCallback;
    }

    /**
     * Optional; while it is null, courseware pause and stop always run, and protocol-5 starts are
     * never held back.
     */
    public void setTaskbarDirector(HmTaskbarMain2 taskbarDirector) {
        mTaskbarDirector = taskbarDirector;
    }

    /**
     * Implemented by the hosting screen. The runtime state lambda, the cloud dispatch and the
     * resume, exit and cache protocols all call into it.
     */
    public interface IStateCallBack {
        void showCloudAnim();

        void dismissCloudAnim();

        void onStarting();

        void onRunning();

        void onEgretResume();

        void exitPage(HmExitPageMess exitPageMess);

        void openCacheView();
    }

    /**
     * playBg and playEffects receive the full audio message, and operType 3 calls both in turn.
     */
    public interface IAudioPlayer {
        void playBg(HmKidsAudioMessage audioMessage);

        void playEffects(HmKidsAudioMessage audioMessage);
    }

    public interface IClickEventCallBack {
        void callback(HmEgretClickEvent clickEvent);
    }

    public interface IPreviewLoadEventCallBack {
        void callback(HmEgretPreviewLoadEvent previewLoadEvent);
    }

    public interface IFrameRateEventCallBack {
        void callback(HmEgretFrameRateEvent frameRateEvent);
    }

    /**
     * Receives the three task protocols as raw JSON.
     */
    public interface ITaskbarMessCallBack {
        void callBack(String s);
    }

    public interface IWebViewCallback {
        void callWeb(HmEgretUrlMessage urlMessage);
    }

    /**
     * Receives the raw JSON alongside the parsed bean, so the implementation can read fields the
     * bean lacks.
     */
    public interface IHttpRequest {
        void h5Request(String s, HmEgretHttpMessage httpMessage);
    }

    /**
     * Receives the raw JSON as well as the parsed download bean, which is parsed only when this
     * listener is set.
     */
    public interface IDownloadResource {
        void downloadCourse(String s, HmEgretDownloadCourse downloadCourse);
    }
}
