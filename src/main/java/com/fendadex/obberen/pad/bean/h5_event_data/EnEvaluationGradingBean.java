/*
 * Read-only nested shape: the outer object holds only data, and data holds one int rankLevel that
 * reads 0 when absent.
 */
package com.fendadex.obberen.pad.bean.h5_event_data;

/**
 * English grading evaluation the H5 page opens.
 */
public class EnEvaluationGradingBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int rankLevel;

        public int getRankLevel() {
            return rankLevel;
        }
    }
}
