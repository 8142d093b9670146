/*
 * Holds one submitted answer: question index, chosen answer, time spent, subject and answer image
 * id, plus a user id, each with a getter and setter.
 */
package com.fendadex.obberen.pad.bean.request;

import com.fendadex.common.util.NetworkTypes;
import com.fendadex.obberen.pad.arouter.RouterServices;

public class GoOverBean{

    private int questionIndex;//	试题下标
    private int answer;//	答案
    private int timeLong;//	答题时长
    private int subjectId;//	科目
    private int answerImgId; //答题图片
    /**
     * Filled once when the bean is created, from the uid the login service reports at that moment,
     * so a bean made before login or kept across a user switch carries that earlier uid unless
     * setUserId replaces it.
     */
    private int userId = NetworkTypes.parseInt(RouterServices.getLoginService().getUid());

    public GoOverBean() {
    }


    public int getAnswer() {
        return answer;
    }

    public int getAnswerImgId() {
        return answerImgId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getTimeLong() {
        return timeLong;
    }

    public int getUserId() {
        return userId;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setAnswerImgId(int answerImgId) {
        this.answerImgId = answerImgId;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
