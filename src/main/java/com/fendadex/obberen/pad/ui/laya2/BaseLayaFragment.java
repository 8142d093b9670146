/*
 * Base fragment for pages that drive the Laya view: it builds Gson command objects and sends them
 * through LayaBridge, and it routes the host activity's audio player and the shared course-video
 * instance through the page lifecycle. Back press, handleBack and pop2 all funnel into
 * callExitPage. The exiting flag makes that exit run once; onLayaBound clears it for the next
 * page. Video pause and resume on lifecycle events happen only once isReady() reports true.
 */
package com.fendadex.obberen.pad.ui.laya2;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.pad.enums.PageState;
import com.fendadex.obberen.pad.function.audio.AudioController;
import com.fendadex.obberen.pad.function.audio.EmptyAudioController;
import com.fendadex.obberen.pad.function.log.LogManager;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.bridge.command.LayaBridge;
import com.fendadex.obberen.pad.helper2.bridge.parser.laya.LayaActionCallback;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.fendadex.obberen.pad.utils.command.receive.communication.CommandReceiver;
import com.fendadex.obberen.pad.utils.command.receive.mate.MateCallback;

import org.json.JSONObject;

public abstract class BaseLayaFragment extends LayaManagerFragment {

    /**
     * Becomes true on the first callExitPage and false again in onLayaBound; no other shown code
     * writes it.
     */
    private boolean exiting;
    public PageState pageState = PageState.PREPARED;

    @LogTag
    public void flashPage() {
        // Stops audio and hides the video before the reset command is sent, so nothing keeps
        // playing over the reset page.
        getLayaController().stop();
        CourseVideoViewInstance.getInstance().hideVideo();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "reset");
        sendToLaya(jsonObject);
    }

    @Override
    public void onCanExit() {
        // Hides the Laya loading view and releases the shared video player before the base class
        // finishes the exit.
        LayaBoxWrapper.postHideEvent();
        CourseVideoViewInstance.getInstance().release();
        super.onCanExit();
    }

    public void sendRawJson(JSONObject jSONObject) {
        // Takes an org.json object and sends its string form, while sendToLaya hands a Gson
        // element to the bridge.
        LayaBridge.sendJson(jSONObject.toString());
    }

    @Override
    public void onSupportVisible() {
        BuglyUtils.logInfo(getClass().getSimpleName(), "onSupportVisible");
        super.onSupportVisible();
    }

    @Override
    public LayaView getLayaView2() {
        // Returns null, so by default the page supplies no LayaView; subclasses override this when
        // they need one.
        return null;
    }

    @Override
    public CommandReceiver[] getCommunicationReceivers() {
        return null;
    }

    @Override
    public MateCallback[] getMateReceivers() {
        return null;
    }

    @Override
    public boolean needsLayaAudio() {
        return false;
    }

    /**
     * Without an attached activity this returns an EmptyAudioController, so callers like
     * pauseAudio never get null. This assumes the host is a ContainerActivity; any other host
     * throws ClassCastException.
     */
    public AudioController getLayaController() {
        ContainerActivity containerActivity = getBaseActivity();
        if (containerActivity != null) {
            return containerActivity.getAudioPlayer();
        }
        return new EmptyAudioController();
    }

    protected boolean isExiting() {
        return this.exiting;
    }

    @Override
    public LayaActionCallback[] getRenderers() {
        return null;
    }

    @LogTag
    public void jumpToPage(int level, int subj) {
        // Uses an "action" key, unlike the "cmd" key in flashPage; jumpToPage(2, 5) sends
        // {"action":"jumpToPage","args":{"level":2,"subj":5}}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "jumpToPage");
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.addProperty("level", Integer.valueOf(level));
        jsonObject2.addProperty("subj", Integer.valueOf(subj));
        jsonObject.add("args", jsonObject2);
        sendToLaya(jsonObject);
    }

    @Override
    @LogTag
    public void callExitPage() {
        LogUtil.logNativeInfo("退出回调.callExitPage()！" + this.exiting);
        // Exit only once until the next Laya page is bound
        if (!this.exiting) {
            this.exiting = true;
            super.callExitPage();
        }
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogManager.checkLogFile();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns true so the back press is consumed here and exit goes only through the once-only
        // guard.
        callExitPage();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this fragment from the shared event bus so it gets no more events after it
        // is destroyed.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onLayaBound(LayaVase layaVase) {
        // Cleared before the base class handles the new binding, so a later back press can exit
        // again.
        this.exiting = false;
        super.onLayaBound(layaVase);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video calls are skipped until isReady() is true, so early lifecycle events do not touch
        // the player.
        if (isReady()) {
            CourseVideoViewInstance.getInstance().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isReady()) {
            CourseVideoViewInstance.getInstance().seekNext();
        }
    }

    @LogTag
    public void pauseAudio() {
        getLayaController().pause();
    }

    protected void startFragmentForResult(int i) {
        // Only records a result code with no data; no fragment is started here.
        setFragmentResult(i, null);
    }

    protected void startFragmentForResult(int i, Bundle bundle) {
        setFragmentResult(i, bundle);
    }

    @LogTag
    public void releaseAudio() {
        getLayaController().destroy();
    }

    @Override
    public void handleBack() {
        callExitPage();
    }

    @Override
    public void onSupportInvisible() {
        BuglyUtils.logInfo(getClass().getSimpleName(), "onSupportInvisible");
        super.onSupportInvisible();
    }

    public void updatePlaybackState(boolean isResume) {
        if (isReady()) {
            // Records whether the video should resume when it is shown again; ignored until
            // isReady() is true.
            CourseVideoViewInstance.getInstance().setResumeOnShow(isResume);
        }
    }

    public void sendToLaya(JsonObject jsonObject) {
        LayaBridge.sendElement(jsonObject);
    }

    @LogTag(tag = "  h5  ")
    public void playbackRecordLaya(String str, long timeOffset) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "sendPlaybackDataToLaya");
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.addProperty("type", "playbackRecord");
        jsonObject2.addProperty("action", str);
        // A negative offset leaves the key out: playbackRecordLaya("x", -1) sends args
        // {"type":"playbackRecord","action":"x"}.
        if (timeOffset >= 0) {
            jsonObject2.addProperty("timeOffset", Long.valueOf(timeOffset));
        }
        jsonObject.add("args", jsonObject2);
        sendToLaya(jsonObject);
    }

    @Override
    public void pop2() {
        callExitPage();
    }
}
