/*
 * Keeps one ApiUrlRecord in a key-value holder under a fixed KEY, and routes the inherited url
 * getter and setter through that stored copy. The getter deserializes on every call and falls back
 * to the superclass field when nothing is stored. The setter loads the stored record or creates
 * one, changes the url, and serializes the record back. The holder is looked up from
 * DoKVHolderLocator on each call.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

public class ApiUrlRecordDoKV extends ApiUrlRecord {

    private final static String KEY = "com.fendadex.obberen.pad.bean.ApiUrlRecordDoKV";

    public static ApiUrlRecordDoKV newInstance() {
        return new ApiUrlRecordDoKV();
    }

    /**
     * Returns whatever the holder's getString returns. setApiUrlRecord passes that value back to
     * its caller.
     */
    private String serialize(String key, ApiUrlRecord value) {
        return getDoKVHolder().getString(key, value);
    }

    private ApiUrlRecord deserialize(String key) {
        return getDoKVHolder().get(key, ApiUrlRecord.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    private ApiUrlRecordDoKV(){
        super();
     }

    /**
     * Lets the first setUrl succeed when nothing is stored yet, by starting from a fresh
     * ApiUrlRecord.
     */
    private ApiUrlRecord getApiUrlRecordNotNull() {
        ApiUrlRecord apiUrlRecord = deserialize(KEY);
        if(apiUrlRecord == null){
            apiUrlRecord = new ApiUrlRecord();
        }
        return apiUrlRecord;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public ApiUrlRecord getApiUrlRecord() {
        ApiUrlRecord apiUrlRecord = deserialize(KEY);
        return apiUrlRecord;
    }

    /**
     * A null argument removes the stored entry and returns an empty string instead of serializing.
     */
    public String setApiUrlRecord(ApiUrlRecord apiUrlRecord) {
        if(apiUrlRecord == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, apiUrlRecord);
        return jsonString;
    }

    @Override
    public String getUrl() {
        ApiUrlRecord apiUrlRecord = getApiUrlRecord();
        if(apiUrlRecord != null){
            return apiUrlRecord.getUrl();
        }
        // Used only when nothing is stored. setUrl never writes this instance's own field, so this
        // normally returns the superclass default.
        return super.getUrl();
    }

    @Override
    public void setUrl(String value) {
        ApiUrlRecord apiUrlRecord = getApiUrlRecordNotNull();
        apiUrlRecord.setUrl(value);
        serialize(KEY, apiUrlRecord);
    }
}
