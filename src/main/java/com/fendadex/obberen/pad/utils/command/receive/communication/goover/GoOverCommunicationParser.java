/*
 * Routes review-lesson messages from the Laya side to a ReviewCallback, keyed first by mainType
 * and then by minorType. JLReviewSecond carries progress, finish and timeout signals. JLReview
 * carries the final summary and each answered item, whose answer text is turned into a right/wrong
 * flag. The bare mainTypes "video" and "nomal" switch the play mode. Payloads come from
 * Laya2NativeCommunication.Args, either read as a raw JsonObject or mapped by Gson into
 * GoOverStateInfo or the nested AnswerInfoBean, and unmatched types fall through with no callback.
 */
package com.fendadex.obberen.pad.utils.command.receive.communication.goover;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.utils.command.bean.GoOverStateInfo;
import com.fendadex.obberen.pad.utils.command.receive.communication.CommandReceiver;
import com.fendadex.obberen.pad.utils.command.receive.communication.Laya2NativeCommunication;

/**
 * 复习拓展课
 */

public class GoOverCommunicationParser implements CommandReceiver {
    /**
     * Receiver of every dispatched event; when it is null, handle drops all messages before
     * looking at their types.
     */
    private final ReviewCallback callback;


    public GoOverCommunicationParser(ReviewCallback callback) {
        this.callback = callback;
    }

    /**
     * 将Laya发来的复习消息分发给回调
     */
    @Override
    public void handle(String mainType, String minorType, Laya2NativeCommunication.Args args) {
        if (callback == null) {
            return;
        }

        if ("JLReviewSecond".equals(mainType)) {
            switch (minorType) {
                case "JLReviewSecondInfo":
                    // parerData maps the payload with Gson; a null result means parsing failed,
                    // and then no progress is reported.
                    GoOverStateInfo info = args.parerData(GoOverStateInfo.class);
                    if (info != null) {
                        callback.onProgress(info.getTotalLevel(), info.getCurrLevel());
                    }
                    break;

                case "gameFinish":
                    callback.onGameFinish();
                    break;

                case "JLReviewOutTiming":
                    callback.onOutTiming();
                    break;
            }
            // Each mainType group returns after its switch, so the final mode switch only ever
            // sees other mainTypes.
            return;
        }

        if ("JLReview".equals(mainType)) {
            switch (minorType) {
                case "complete":
                    JsonObject data2 = args.getData();
                    // Reads totalTime and clearPercent straight from the raw JsonObject instead of
                    // mapping a bean.
                    callback.onComplete(JsonUtils.getInt(data2, "totalTime"), JsonUtils.getFloat(data2, "clearPercent"));
                    break;

                case "done":
                    AnswerInfoBean bean = args.parerData(AnswerInfoBean.class);
                    if (bean != null) {
                        int[] pageIdx = bean.getPageIdx();
                        String answer = bean.getAnswer();
                        // An empty or null answer skips parsing and leaves right as false.
                        boolean right = false;
                        if (!StringUtils.isEmpty(answer)) {
                            // 数字形式的答案以1表示正确, 否则按布尔值解析
                            if (RegexUtils.isMatch("-?\\d+(\\.\\d+)?", answer)) {
                                // For example "1" and "1.0" give right, while "0", "2" or "-1"
                                // give wrong; text that is not a number, such as "true", goes to
                                // Boolean.parseBoolean, and any text other than a case-insensitive
                                // "true" is false.
                                right = Double.parseDouble(answer) == 1;
                            } else {
                                right = Boolean.parseBoolean(answer);
                            }
                        }
                        // pageIdx must hold at least two entries: the first is passed on as the
                        // page index, the second as the item index.
                        callback.onAnswer(pageIdx[0], pageIdx[1], bean.getTime(), bean.getIsClear(), right, bean.getWrongTime());
                    }
                    break;
            }
            return;
        }


        // Here mainType itself is the event: "video" reports normal=false and "nomal" reports
        // normal=true.
        switch (mainType) {
            case "video":
                callback.onModeChanged(false);
                break;

            case "nomal":
                callback.onModeChanged(true);
                break;
        }

    }


    @Keep
    public static class AnswerInfoBean {
        private String answer;
        private boolean isClear;
        private int[] pageIdx;
        private int time;
        private int wrongTime;

        public String getAnswer() {
            return answer;
        }

        public boolean getIsClear() {
            return isClear;
        }

        public int[] getPageIdx() {
            return pageIdx;
        }

        public int getTime() {
            return time;
        }

        public int getWrongTime() {
            return wrongTime;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setIsClear(boolean isClear) {
            this.isClear = isClear;
        }

        public void setPageIdx(int[] pageIdx) {
            this.pageIdx = pageIdx;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setWrongTime(int wrongTime) {
            this.wrongTime = wrongTime;
        }
    }


    /**
     * Each method runs on whatever thread called handle, because the parser adds no thread switch.
     */
    public interface ReviewCallback {
        void onAnswer(int pageIndex, int itemIndex, int time, boolean isClear, boolean right, int wrongTime);

        void onModeChanged(boolean normal);

        void onGameFinish();

        void onComplete(int totalTime, float clearPercent);

        void onOutTiming();

        void onProgress(int totalLevel, int currLevel);
    }

}
