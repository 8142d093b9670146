package com.fendadex.think.evaluation;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.think.evaluation.camp.CampReportActivity;
import com.fendadex.think.evaluation.detail.EvaluationTestFragment;
import com.fendadex.think.evaluation.grade.MathReportActivity;
import com.fendadex.think.evaluation.guide.EvaluationGuideActivity;
import com.fendadex.think.evaluation.old.ExaminationReportActivity;
import com.fendadex.think.evaluation.stage.StageReportFragment;
import com.fendadex.think.evaluation.topic.TopicReportActivity;
import com.fendadex.think.evaluation.topic.TopicStateReportFragment;
import com.google.gson.JsonObject;

/**
 * The evaluation module's screens for KlzzNavigator, looked up by this path: the test page, the
 * guide, and the reports (grade, stage, correct rate, topic, topic state, camp).
 */
@Route(path = "/evaluation/navigator")
public class EvaluationNavigator implements RouterNavigator.Evaluation {

    @Override
    public void init(Context context) {
    }

    /** The caller hands the evaluation's JSON as the code; the url is the calling page's flag, the id the question count. */
    @Override
    public BaseFragment<?> createEvaluationFragmentByCode(String evaCode, String evaUrl, int evaId) {
        return EvaluationTestFragment.newInstance(evaCode, evaUrl, evaId);
    }

    /** Callers pass id, category, name, code, game url and course config, the guide's order. */
    @Override
    public Intent buildEvaluationSubmitIntent(int evaId, int evaDetailId, String gameUrl, String topic, String evaCode, JsonObject result) {
        return EvaluationGuideActivity.newIntent(evaId, evaDetailId, gameUrl, topic, evaCode, result);
    }

    @Override
    public Intent buildExaminationReportIntent(int evaId, boolean type) {
        return ExaminationReportActivity.newIntent(evaId, type);
    }

    @Override
    public BaseFragment<?> createStageReportFragment(int evaId, String gameUrl, String params) {
        return StageReportFragment.newInstance(evaId, gameUrl, params);
    }

    @Override
    public Intent buildRateReportIntent(int evaId, String courseStep, String code) {
        return MathReportActivity.createIntent(evaId, courseStep, code);
    }

    @Override
    public Intent buildTopicReportIntent(int evaId) {
        return TopicReportActivity.newIntent(evaId);
    }

    @Override
    public BaseFragment<?> createTopicStateReportFragment(int evaId, String params) {
        return TopicStateReportFragment.newInstance(evaId, params);
    }

    @Override
    public Intent buildCampReportIntent(int evaId) {
        return CampReportActivity.newIntent(evaId);
    }
}
