package com.fendadex.obberen.pad.bean.h5_event_data;

/**
 * The H5 page asks for an agreement: which one, for China or not, from where.
 */
public class ReqAgreementDataBean {
    private String protoStr;
    private int isChina;
    private String where;

    public String getProtoStr() {
        return protoStr;
    }

    public int getIsChina() {
        return isChina;
    }

    public String getWhere() {
        return where;
    }
}
