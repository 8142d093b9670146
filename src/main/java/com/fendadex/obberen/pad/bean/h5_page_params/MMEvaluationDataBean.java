/*
 * Holds parsed evaluation-page data in two nested levels: the outer data wraps a description and
 * an inner value with its type code.
 */
package com.fendadex.obberen.pad.bean.h5_page_params;

/**
 * An English evaluation the H5 page opens: title and the score to show.
 */
public class MMEvaluationDataBean {
    /**
     * With no setters or constructor, fields are filled only by whatever deserializer builds the
     * object; otherwise they stay null and type stays 0.
     */
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private String desc;
        private DataBean data;

        public String getDesc() {
            return desc;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String value;
            private int type;

            public String getValue() {
                return value;
            }

            public int getType() {
                return type;
            }
        }
    }
}
