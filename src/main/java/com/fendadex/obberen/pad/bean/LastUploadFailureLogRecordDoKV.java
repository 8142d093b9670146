/*
 * Persists the failed-upload record in the holder from DoKVHolderLocator under KEY, and the holder
 * is fetched again on every call. Getters read the stored record and fall back to the inherited
 * field only when nothing is stored. Setters load the record, or a new one, change one field and
 * write the whole record back. Instances keep no state of their own, so any two instances share
 * the same stored record.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * Stored view of LastUploadFailureLogRecord. Every getter and setter goes to the holder under KEY instead of the
 * inherited fields.
 */
public class LastUploadFailureLogRecordDoKV extends LastUploadFailureLogRecord {

    /**
     * The class's full name, so this record's slot differs from the keys of the other DoKV
     * classes.
     */
    private final static String KEY = "com.fendadex.obberen.pad.bean.LastUploadFailureLogRecordDoKV";

    public static LastUploadFailureLogRecordDoKV newInstance() {
        return new LastUploadFailureLogRecordDoKV();
    }

    /**
     * Hands the record to the holder's getString under the key and returns its string; the setters
     * ignore that return value.
     */
    private String serialize(String key, LastUploadFailureLogRecord value) {
        return getDoKVHolder().getString(key, value);
    }

    /**
     * Every caller in this class treats a null from the holder as nothing stored.
     */
    private LastUploadFailureLogRecord deserialize(String key) {
        return getDoKVHolder().get(key, LastUploadFailureLogRecord.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private LastUploadFailureLogRecordDoKV(){
        super();
     }

    private LastUploadFailureLogRecord getLastUploadFailureLogRecordNotNull() {
        LastUploadFailureLogRecord lastUploadFailureLogRecord = deserialize(KEY);
        if(lastUploadFailureLogRecord == null){
            lastUploadFailureLogRecord = new LastUploadFailureLogRecord();
        }
        return lastUploadFailureLogRecord;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public LastUploadFailureLogRecord getLastUploadFailureLogRecord() {
        LastUploadFailureLogRecord lastUploadFailureLogRecord = deserialize(KEY);
        return lastUploadFailureLogRecord;
    }

    /**
     * Null clears the slot through remove and returns an empty string instead of writing.
     */
    public String setLastUploadFailureLogRecord(LastUploadFailureLogRecord lastUploadFailureLogRecord) {
        if(lastUploadFailureLogRecord == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, lastUploadFailureLogRecord);
        return jsonString;
    }

    @Override
    public long getCreateTime() {
        LastUploadFailureLogRecord lastUploadFailureLogRecord = getLastUploadFailureLogRecord();
        if(lastUploadFailureLogRecord != null){
            return lastUploadFailureLogRecord.getCreateTime();
        }
        // Fallback when nothing is stored. This class overrides setCreateTime, so the inherited
        // field stays 0.
        return super.getCreateTime();
    }

    @Override
    public void setCreateTime(long value) {
        LastUploadFailureLogRecord lastUploadFailureLogRecord = getLastUploadFailureLogRecordNotNull();
        lastUploadFailureLogRecord.setCreateTime(value);
        serialize(KEY, lastUploadFailureLogRecord);
    }

    @Override
    public String getFilePath() {
        LastUploadFailureLogRecord lastUploadFailureLogRecord = getLastUploadFailureLogRecord();
        if(lastUploadFailureLogRecord != null){
            return lastUploadFailureLogRecord.getFilePath();
        }
        return super.getFilePath();
    }

    @Override
    public void setFilePath(String value) {
        // Example: with nothing stored, setFilePath(p) saves a new record with path p and both
        // times 0, and a following setLastTryTime(t) reads that record back and keeps p.
        LastUploadFailureLogRecord lastUploadFailureLogRecord = getLastUploadFailureLogRecordNotNull();
        lastUploadFailureLogRecord.setFilePath(value);
        serialize(KEY, lastUploadFailureLogRecord);
    }

    @Override
    public long getLastTryTime() {
        LastUploadFailureLogRecord lastUploadFailureLogRecord = getLastUploadFailureLogRecord();
        if(lastUploadFailureLogRecord != null){
            return lastUploadFailureLogRecord.getLastTryTime();
        }
        return super.getLastTryTime();
    }

    @Override
    public void setLastTryTime(long value) {
        LastUploadFailureLogRecord lastUploadFailureLogRecord = getLastUploadFailureLogRecordNotNull();
        lastUploadFailureLogRecord.setLastTryTime(value);
        serialize(KEY, lastUploadFailureLogRecord);
    }
}
