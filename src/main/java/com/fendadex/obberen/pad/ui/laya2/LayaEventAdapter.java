/*
 * Supplies empty default handlers for the events a Laya page's listener can receive, so a subclass
 * overrides only the events it needs. Every method ignores its arguments. Apart from onLayaLoaded,
 * the only defaults that affect callers are the return values of onPlayAudio (false) and
 * getVideoCompletion (null).
 */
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
 * The class is abstract but declares no abstract methods, so it can't be created directly. An
 * empty anonymous subclass is still a valid listener that handles nothing.
 */
public abstract class LayaEventAdapter {

    /**
     * Group and score events arrive as raw Gson JsonArray values. The adapter does not parse them,
     * so an override has to read their layout itself.
     */
    public void onGroupClass(JsonArray group, int type) {

    }

    public void onPlayVideo(String event, String url, boolean autoPlay,
                            boolean fillScreen, boolean hide) {

    }

    public void onLessonStartForTryListen() {

    }

    /**
     * The star and trophy hooks (this one, onSendTrophy, onUpgradeTrophyEffects and
     * onReceiveStarsShow) are independent, so overriding one doesn't route the others to it.
     */
    public void onReceiveStars(int studentId, String trophyUrl, String trophyDescribe) {

    }

    public void onUpdateUsers(JsonArray users) {

    }

    /**
     * The video hooks (onVideoStart, onVideoSeek, onVideoStop, onVideoEnd and onNormalVideoStop)
     * keep no playback state. An override that needs position or status must track it itself.
     */
    public void onVideoStart(int time) {

    }

    public void onAddScore(JsonArray idList, JsonArray numList, int groupId) {

    }

    public void onNormalType(String type) {

    }

    public void onWebPad(JsonObject jsonObject) {

    }

    public void onRecordData(String data) {

    }

    /**
     * The air and chat hooks take ids in different forms: an int uid here, and List<Long> in
     * onPrivateChat, onAICollectEvent and onAirChanged.
     */
    public void onSetOnAir(int screenType, int uid) {

    }

    public void onAutoPhoto() {

    }

    public void onPrivateChat(List<Long> ids) {

    }

    public void onAscendReward(int rewardId, int isUpgrade) {

    }

    public void onAllAir(List<OnAirBean> list) {

    }

    public void onLessonStatusDetail(int editorID, boolean isOpenBrush, JsonObject status, JsonObject webPadParam,
                                     int page, int subject) {

    }

    public void onAICollectEvent(List<Long> ids) {

    }

    public void onHandPerson(int uid) {


    }

    public void onStudentLiveScreenshots(long studentId, String act) {

    }

    public void onSendTrophy(int studentId) {

    }

    /**
     * Returning true means the listener played the sound itself, so the page plays nothing.
     */
    public boolean onPlayAudio(String url, String type) {
        // With the default of false, every audio request falls back to playback by the page.
        return false;
    }

    public void onNormalVideoStop() {

    }

    public void onUpgradeTrophyEffects(int studentId, String trophyUrl, String trophyDescribe) {

    }

    public void onBeforeClassPages(int pageIndex) {

    }

    public void onUpdateLessonStatus(UpdateLessonStatusBean bean) {

    }

    public void onLessonEnd() {

    }

    public void onBeforeClassFinish() {

    }

    public void onReceiveStarsShow() {

    }

    public void onPlayMusic(String url, float volume) {

    }

    public void onRecordReady() {

    }

    public void onLessonStart() {

    }

    public void onReceiveEvent(String filePath, int page, JsonObject submitData) {

    }

    public void onHandAllPhoto() {

    }

    public void onRelogin() {

    }

    public void onVideoEnd() {

    }

    public void onTimeSkipHomework(JsonObject data) {

    }

    public void onVideoStop() {

    }

    public void onVideoSeek(int time) {

    }

    /**
     * Returns null by default, so no OnVideoCompletion handler is supplied.
     */
    public CourseVideoViewInstance.OnVideoCompletion getVideoCompletion() {
        return null;
    }

    public void onAirChanged(List<Long> ids) {

    }

    public void onStuPKState(boolean state) {

    }

    public void onCourseStateChanged(PageState courseState) {

    }

    public void onRedoJump() {

    }

    /**
     * The page's loading view is done (dismissLoadingView, sdkReady, firstLevelReady). This is the
     * only default method that does something. An override that skips super will not post the hide
     * event.
     */
    public void onLayaLoaded() {
        LayaBoxWrapper.postHideEvent();
    }


    public void onFirstLevelReady() {

    }

    public void onFirstLevelDone() {

    }

    public void onEvaluationComplete(JsonObject data) {

    }

    public void onUpgradeResultData() {

    }

    public void onTeacherActionReact(String action, String studentId) {

    }

    public void onJLReview(String act, JsonObject data) {

    }

    public void onVideoPreview(String url, int backVisibility) {

    }

    public void onLaunchInit() {

    }

    public void onNotifyUpload() {

    }

    public void onRanking() {

    }

    public void onLayaMessage(String message) {

    }
}
