/*
 * A plain holder of two host-keyed CdnTestResult maps with getters, setters and no logic; @Keep
 * protects the class and its members from removal during code shrinking.
 */
package com.fendadex.obberen.pad.http.tool.speed;

import androidx.annotation.Keep;

import java.util.HashMap;

/**
 * saveResult stores entries in result, keyed by HostFormatter.toShortHost. Either map may be null.
 */
@Keep
public class TestResultDao {
    private HashMap<String, CdnTestResult> hmResult;
    private HashMap<String, CdnTestResult> result;

    public HashMap<String, CdnTestResult> getHmResult() {
        return hmResult;
    }

    public HashMap<String, CdnTestResult> getResult() {
        return result;
    }

    public void setHmResult(HashMap<String, CdnTestResult> hmResult) {
        this.hmResult = hmResult;
    }

    public void setResult(HashMap<String, CdnTestResult> result) {
        this.result = result;
    }
}
