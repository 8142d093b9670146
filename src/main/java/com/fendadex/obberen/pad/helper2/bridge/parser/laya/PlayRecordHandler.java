/*
 * Turns playRecord messages into calls on a PlayRecordListener. The args object is first
 * deserialized with Gson into RecordConfigBean.ArgsBean, and the action string then picks one
 * listener method. Some of those methods receive fields taken from the bean. Messages of any other
 * type, unknown actions and a null listener produce no call.
 */
package com.fendadex.obberen.pad.helper2.bridge.parser.laya;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.bean.RecordConfigBean;

public class PlayRecordHandler implements LayaActionCallback {

    private PlayRecordHandler.PlayRecordListener listener;

    public PlayRecordHandler(PlayRecordHandler.PlayRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void handle(String type, String action, JsonObject args) {
        if (listener == null) {
            return;
        }
        // Deserialization happens before the type check, so it runs for every message. If it
        // throws, the exception reaches the dispatcher, which logs it and skips the remaining
        // callbacks.
        RecordConfigBean.ArgsBean argsBean = GsonUtils.getGson().fromJson(args.toString(), RecordConfigBean.ArgsBean.class);
        if ("playRecord".equals(type)) {
            // When this handler is fed by LayaActionParser, the action is never empty. Actions not
            // listed here fall through without any effect.
            switch (action) {
                case "ready":
                    listener.onReady(argsBean.getLevel(), argsBean.getSubj());
                    break;
                case "right":
                    // 答对了
                    listener.onAnswerResult(true);
                    break;
                case "wrong":
                    // 答错了
                    listener.onAnswerResult(false);
                    break;
                case "next":
                    listener.onNext();
                    break;
                case "clickCount":
                    // Both counts come from the deserialized bean, so a missing field arrives as
                    // Gson's default for the getter's type.
                    listener.onClickCount(argsBean.getClickCount(), argsBean.getLevelClickCount());
                    break;
                case "unLock"://解锁
                    listener.onUnlock();
                    break;
                case "willShowAnswerFace":
                    listener.onAnswerFace(argsBean.getResult());
                    break;
                case "insertPlayRecordCmd":
                    listener.onInsertPlayRecord(argsBean.getData());
                    break;
                case "videoTime":
                    listener.onVideoTime();
                    break;
                case "onStage":
                    listener.onStage();
                    break;
            }
        }
    }

    /**
     * Each method matches one action string in handle. The methods are called on the thread that
     * invoked the dispatcher's parse.
     */
    public interface PlayRecordListener {

        void onReady(int level, int subj);

        void onNext();

        void onAnswerResult(boolean result);

        void onVideoTime();

        void onUnlock();

        void onClickCount(int clickCount, int levelClickCount);

        void onAnswerFace(int result);

        void onInsertPlayRecord(RecordConfigBean.ArgsDataBean data);

        void onStage();

    }

}
