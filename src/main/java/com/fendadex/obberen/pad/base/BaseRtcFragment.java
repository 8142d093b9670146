/*
 * Holds the RTC engine, the effect renderer and a callback for a live-class fragment. initRtc
 * picks an engine by the cpbUse code and binds it to this fragment, using the user id that
 * initView2 read; joinRoomId then enters a room. initEffectRender turns on face detection, and its
 * result callback stores the latest face info and attribute flag. Once a message reaches handler2,
 * it forwards those values to rtcCallback on the UI thread and re-posts itself every second.
 * callExitPage destroys the renderer, stops the handler loop and releases the engine.
 */
package com.fendadex.obberen.pad.base;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.labcv.demo.EffectRenderHelper;
import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.bean.AIAnalysisBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.navigator.RtcProvider;
import com.fendadex.obberen.pad.ui.laya2.BaseLayaFragment;
import com.fendadex.obberen.rtc_common.BaseRtc;
import com.fendadex.obberen.rtc_common.RtcPreviewController;

import java.util.Map;
import java.util.Set;

/**
 * RTC Fragment 的基类
 */
public abstract class BaseRtcFragment extends BaseLayaFragment
    implements RtcPreviewController {


  /**
   * isReady gates initEffectRender, onRtcStateChanged receives false at the end of initRtc, and
   * onFaceAnalysis receives the handler2 reports.
   */
  public interface RtcCallback {
    //是否可以开启美颜与人脸识别
    boolean isReady();
    //RTC 状态回报
    void onRtcStateChanged(boolean state);
    //人脸识别回报
    void onFaceAnalysis(AIAnalysisBean data, boolean hasFace);
  }

  public BaseRtc rtcEngine;
  public EffectRenderHelper effectRenderHelper;
  public RtcCallback rtcCallback;

  /**
   * Replaced in initView2 from the stored user; initRtc parses it with Integer.parseInt, so it
   * must hold digits or be empty.
   */
  String userId = "0";
  BefFaceInfo faceInfo = null;
  AIAnalysisBean aiAnalysis = new AIAnalysisBean();
  boolean faceAttrOn = false;

  /**
   * The loop lives only while effectRenderHelper is non-null; with no face result yet,
   * onFaceAnalysis gets null data together with the current faceAttrOn flag.
   */
  public Handler handler2 = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (effectRenderHelper != null) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override public void run() {
            if (rtcCallback != null) {
              rtcCallback.onFaceAnalysis(faceInfo == null ? null : aiAnalysis.updateValues(faceInfo), faceAttrOn);
            }
          }
        });
        // The one-second re-post keeps the reports coming; callExitPage removes pending message 1
        // to end the loop.
        handler2.sendEmptyMessageDelayed(1, 1000);
      }
    }
  };

  private void addFaceCallback() {
    if (effectRenderHelper == null) return;

    // Only stores the newest result for handler2 to read; index and map are ignored.
    effectRenderHelper.addResultCallback(new EffectRenderHelper.ResultCallback<BefFaceInfo>() {
      @Override public void doResult(BefFaceInfo faceInfo, int index, Map map) {
        BaseRtcFragment.this.faceInfo = faceInfo;
        faceAttrOn = effectRenderHelper.isFaceAttrOn();
      }
    });
  }

  /**
   * The base runs no camera preview test of its own, so there is nothing to stop before the
   * engine takes the camera; a page that runs one overrides this.
   */
  @Override
  public void stop() {
  }

  @Override
  public boolean initEffectRender() {
    // With a callback that is not ready, nothing is created and false is returned; with no
    // callback at all, the renderer is always created.
    if (rtcCallback != null && !rtcCallback.isReady()) return false;

    effectRenderHelper = new EffectRenderHelper(getContext());
    // Modules are initialised before the result callback is added and before the face features are
    // switched on.
    effectRenderHelper.initSDKModules();
    addFaceCallback();
    effectRenderHelper.setFaceDetectOn(true);
    effectRenderHelper.setFaceExtraOn(true);
    effectRenderHelper.setFaceAttriOn(true);
    return true;
  }

  public Set<Integer> getRemoteUsers() {
    // Null when initRtc has not created an engine.
    if (rtcEngine != null) return rtcEngine.remoteUsers.keySet();
    return null;
  }

  @LogTag(tag = "course")
  public void initRtc(int cpbUse, int roleType) {
    LogUtil.logCourse("直播 初始化音视频RTC方案 1声网，2腾讯云，3.云枢 cpbUse:" + cpbUse);
    // 2 selects TX_RTC, 3 selects CLOUD_HUB_RTC, and any other value, 1 included, falls to
    // AGORA_RTC.
    switch (cpbUse) {
      case 2:
        rtcEngine = RtcProvider.createRtc(RtcProvider.RtcType.TX_RTC);
        break;
      case 3:
        rtcEngine = RtcProvider.createRtc(RtcProvider.RtcType.CLOUD_HUB_RTC);
        break;
      default:
        rtcEngine = RtcProvider.createRtc(RtcProvider.RtcType.AGORA_RTC);
    }

    if (rtcEngine != null) {
      int id = 0;
      // uid stays 0 when StringUtils.isEmpty(userId) is true; otherwise userId must parse as an
      // int.
      if (!StringUtils.isEmpty(userId)) id = Integer.parseInt(userId);

      // uid, fragment and role are set on the engine here, before joinRoomId can call joinRoom.
      rtcEngine.uid = id;
      rtcEngine.attachFragment(this);
      rtcEngine.setRoleType(roleType);
    }

    // Always reports false after init, whether or not an engine was created.
    if (rtcCallback != null) rtcCallback.onRtcStateChanged(false);
  }

  @LogTag(tag = "course")
  public void joinRoomId(String roomName) {
    if (rtcEngine != null) {
      LogUtil.logNativeInfo("直播 加入房间，名称:" + roomName);
      rtcEngine.joinRoom(roomName);
    }
  }

  /**
   * The parent must be a FrameLayout, or the cast throws ClassCastException; a view with no parent
   * is left alone.
   */
  public final void removeSurfaceView(SurfaceView surfaceView){
    ViewParent parent = surfaceView.getParent();
    if(parent != null){
      FrameLayout frameLayout = (FrameLayout)parent;
      frameLayout.removeView(surfaceView);
    }
  }

  @Override public void callExitPage() {
    super.callExitPage();
    // The renderer is torn down whether or not an engine exists; the handler loop stop and engine
    // release happen only with an engine.
    if (effectRenderHelper != null) effectRenderHelper.destroySDKModules();
    if (rtcEngine != null) {
      if (handler2 != null) {
        handler2.removeMessages(1);
        handler2 = null;
      }

      rtcEngine.release();
    }
  }

  @Override protected void initView2() {
    // userId keeps "0" when there is no stored user or the user has no data.
    final UserBeanDoKV doKV = UserBeanDoKV.newInstance();
    if (doKV.getUserBean() != null && doKV.getUserBean().getData() != null)
      userId = doKV.getUserBean().getData().getId();
  }

  @Override public void onResume() {
    super.onResume();
    if (rtcEngine != null) rtcEngine.resume();
  }
}
