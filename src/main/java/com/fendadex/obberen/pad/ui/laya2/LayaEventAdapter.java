package com.fendadex.obberen.pad.ui.laya2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.bean.OnAirBean;
import com.fendadex.obberen.pad.enums.PageState;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.fendadex.obberen.pad.utils.command.bean.UpdateLessonStatusBean;

import java.util.List;

/**
 * Receives Laya events. Every method defaults to doing nothing, so subclasses override only the
 * events they need.
 */
public abstract class LayaEventAdapter {

    public void onArrayIndex(JsonArray array, int index) {

    }

    public void onConfig(String action, String curPlan, boolean hasElement,
                         boolean hasSubjective, boolean shouldDispatchHead) {

    }

    public void onReset() {

    }

    public void onNativeEvent(int action, String val1, String val2) {

    }

    public void onArrayEvent(JsonArray array) {

    }

    public void onIndex(int nextIndex) {

    }

    public void onArrays(JsonArray subjectiveIds, JsonArray allIds, int questionPattern) {

    }

    public void onNamedEvent(String event) {

    }

    public void onJsonEvent(JsonObject jsonObject) {

    }

    public void onStatus(String status) {

    }

    public void onSizeChanged(int width, int height) {

    }

    public void onBack() {

    }

    public void onList(List<Long> ids) {

    }

    public void onPair(int status, int nextIndex) {

    }

    public void onAirList(List<OnAirBean> list) {

    }

    public void onProgressInfo(int ip, boolean apology, JsonObject nativePb, JsonObject userFeature,
                               int state, int createTimeMil) {

    }

    public void onIdsReceived(List<Long> ids) {

    }

    public void onLevel(int code) {


    }

    public void onTimeText(long time, String text) {

    }

    public void onIntEvent(int login_message) {

    }

    /**
     * Returning false means the event was not handled here.
     */
    public boolean handleEvent(String event, String path) {
        return false;
    }

    public void onHidden() {

    }

    public void onEvent(int transId, String action, String msg) {

    }

    public void onCode(int arg0) {

    }

    public void onLessonStatusUpdate(UpdateLessonStatusBean bean) {

    }

    public void onFinish() {

    }

    public void onCleared() {

    }

    public void onShow() {

    }

    public void onProgress(String taskName, float progress) {

    }

    public void onPrepared() {

    }

    public void onLayaStart() {

    }

    public void onStringEvent(String eventId, int pubTimeMil, JsonObject obj) {

    }

    public void onTick() {

    }

    public void onRetry() {

    }

    public void onDestroy() {

    }

    public void onJsonUpdated(JsonObject compile) {

    }

    public void onLayaPause() {

    }

    public void onErrorCode(int code) {

    }

    /**
     * Null means no video completion listener is registered.
     */
    public CourseVideoViewInstance.OnVideoCompletion getVideoCompletionListener() {
        return null;
    }

    public void onIdsUpdated(List<Long> newIds) {

    }

    public void onVisibilityChanged(boolean becomeVisible) {

    }

    public void onPageStateChanged(PageState newState) {

    }

    public void onSkip() {

    }

    /**
     * This is the only default method that does something. An override that skips super will not
     * post the hide event.
     */
    public void onLoadingHidden() {
        LayaBoxWrapper.postHideEvent();
    }


    /**
     * 进入全屏时的处理逻辑
     */
    public void onEnterFullscreen() {

    }

    public void onExitFullscreen() {

    }

    public void onObject(JsonObject obj) {

    }

    public void onRefresh() {

    }

    public void onTextChanged(String action, String text) {

    }

    public void onStringJson(String action, JsonObject json) {

    }

    public void onNamedValue(String action, int val) {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onCancel() {

    }

    public void onMessage(String message) {

    }
}
