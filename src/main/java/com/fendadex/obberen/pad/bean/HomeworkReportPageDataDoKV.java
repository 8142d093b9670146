/*
 * Backs the report page data with a persistent key-value holder instead of the inherited fields.
 * Every read loads the whole HomeworkReportPageData stored under one fixed key. Every write reads
 * that object (or a new one), changes a single part and stores it back. The inherited getters are
 * used only when nothing is stored.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

public class HomeworkReportPageDataDoKV extends HomeworkReportPageData {

    private HomeworkReportPageDataDoKV() {
    }

    /**
     * A single fixed key means every instance shares the same stored record.
     */
    private static final String KEY = "com.fendadex.obberen.pad.bean.HomeworkReportPageDataDoKV";

    private HomeworkReportPageData deserialize(String key) {
        return getDoKVHolder().get(key, HomeworkReportPageData.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Read-modify-write base for the setters. When nothing is stored, it starts from an empty
     * HomeworkReportPageData so the other part stays at its default.
     */
    private HomeworkReportPageData getHomeworkReportPageDataNotNull(){
        HomeworkReportPageData bean = deserialize(KEY);
        return bean == null ? new HomeworkReportPageData() : bean;
    }

    public static HomeworkReportPageDataDoKV newInstance() {
        return new HomeworkReportPageDataDoKV();
    }

    private String serialize(String key, HomeworkReportPageData data) {
        return getDoKVHolder().getString(key, data);
    }

    @Override
    public HomeWorkDetailBean getDetails() {
        // Each call deserializes the stored record again. The inherited value is returned only
        // when no record exists.
        HomeworkReportPageData reportPageData = getHomeworkReportPageData();
        return reportPageData == null ? super.getDetails() : reportPageData.getDetails();
    }

    public HomeworkReportPageData getHomeworkReportPageData() {
        return deserialize(KEY);
    }

    @Override
    public HomeworkResultBean getItem() {
        HomeworkReportPageData reportPageData = getHomeworkReportPageData();
        return reportPageData == null ? super.getItem() : reportPageData.getItem();
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    @Override
    public void setDetails(HomeWorkDetailBean details) {
        // Only details changes here. The item already stored is written back unchanged with it.
        HomeworkReportPageData bean = getHomeworkReportPageDataNotNull();
        bean.setDetails(details);
        serialize(KEY, bean);
    }

    public String setHomeworkReportPageData(HomeworkReportPageData bean) {
        // Passing null deletes the stored record and returns "" instead of serializing.
        if (bean == null) {
            remove();
            return "";
        }
        return serialize(KEY, bean);
    }

    @Override
    public void setItem(HomeworkResultBean item) {
        // Mirrors setDetails. It keeps the stored details and replaces only the item.
        HomeworkReportPageData bean = getHomeworkReportPageDataNotNull();
        bean.setItem(item);
        serialize(KEY, bean);
    }
}
