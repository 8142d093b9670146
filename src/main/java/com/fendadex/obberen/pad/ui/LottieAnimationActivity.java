/*
 * Base activity that forwards cloud enter and disperse animation requests to a CloudPlayer. The
 * player is built in initActivity around the view that subclasses return from getCloudView. Each
 * method checks for a player first. The enter and end variants that take a listener call it at
 * once when no player exists, so callers waiting on the animation still continue.
 */
package com.fendadex.obberen.pad.ui;

import android.content.Intent;
import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.obberen.pad.ui.laya2.CloudAnimCallback;
import com.fendadex.obberen.pad.ui.laya2.CloudPlayer;

public abstract class LottieAnimationActivity extends CommonActivity implements CloudAnimCallback {

  private CloudPlayer mCloudPlayer;

  @Override
  protected void initActivity() {
    super.initActivity();
    // getCloudView is called here, so a subclass must have its view available by the time
    // initActivity runs; the base version returns null.
    mCloudPlayer = new CloudPlayer(this, getCloudView());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }


  protected LottieAnimationView getCloudView() {
    return null;
  }

  /**
   * 入云动画 lottie
   */
  @Override
  @LogTag
  public void enterProgressCloudAnim(AnimationEndListener listener) {
    if (mCloudPlayer != null) {
      mCloudPlayer.enterProgressCloudAnim(listener);
    } else {
      // Calling the listener directly stops the caller's follow-up steps from waiting on an
      // animation that cannot play.
      if (listener != null) listener.endAnimation();
    }
  }

  @LogTag
  @Override
  public void enterCloudAnim(AnimationEndListener listener) {
    if (mCloudPlayer != null) {
      mCloudPlayer.enterCloudAnim(listener);
    } else {
      if (listener != null) listener.endAnimation();
    }
  }

  @LogTag
  public void enterCloudAnim(float progress) {
    if (mCloudPlayer != null) {
      mCloudPlayer.enterCloudAnim(progress);
    }
  }

  @LogTag
  public void enterCloudAnim(float progress, AnimationEndListener listener) {
    if (mCloudPlayer != null) {
      mCloudPlayer.enterCloudAnimFromProgress(progress, listener);
    }
  }

  /**
   * 出云动画
   */
  @LogTag
  @Override
  public void disperseCloudAnim() {
    if (mCloudPlayer != null) {
      mCloudPlayer.disperseCloudAnim();
    }
  }

  @Override
  public void disperseCloudAnimFromEnter() {
    if (mCloudPlayer != null) {
      mCloudPlayer.disperseCloudAnimFromEnter();
    }
  }

  /**
   * 出云动画
   */
  @LogTag
  @Override
  public void endCloudAnim(AnimationEndListener listener) {
    if (mCloudPlayer != null) {
      mCloudPlayer.endCloudAnim(listener);
    } else {
      if (listener != null) listener.endAnimation();
    }
  }

  /**
   * Callback run when a cloud animation finishes, or immediately when there is no player to run
   * it.
   */
  public interface AnimationEndListener {
    void endAnimation();
  }

  /** The name LayaManageActivityWrapper uses for AnimationEndListener. */
  public interface AnimationEndCallback extends AnimationEndListener {
  }
}
