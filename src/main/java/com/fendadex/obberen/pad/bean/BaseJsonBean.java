package com.fendadex.obberen.pad.bean;

/**
 * Common base of the JSON beans: the report id some answers carry.
 */
public class BaseJsonBean {
    private String reportId;

    public String getReportId() {
        return reportId;
    }
}
