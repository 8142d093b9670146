package com.fendadex.obberen.pad.bean;

/**
 * Guide text shown before an evaluation.
 */
public class EvaluationGuideBean {
    private String guideContent;

    public String getGuideContent() {
        return guideContent;
    }
}
