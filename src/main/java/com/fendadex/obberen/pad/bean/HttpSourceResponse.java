package com.fendadex.obberen.pad.bean;

import com.fendadex.common.http.HttpResponse;

/**
 * A server answer that also keeps its raw JSON text, for callers that read fields the bean
 * doesn't map.
 */
public class HttpSourceResponse<T> extends HttpResponse<T> {

    private transient String sourceData;

    public String getSourceData() {
        return sourceData;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }
}
