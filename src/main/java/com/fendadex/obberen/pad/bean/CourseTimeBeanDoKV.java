/*
 * Backs CourseTimeBean's caches with a key-value holder, using the one constant KEY as the storage
 * slot. Its getters read the stored bean again on every call, and its setters load the bean,
 * change it and serialize it back. Because of this, new instances from newInstance all share the
 * same stored data.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

import java.util.HashMap;

public class CourseTimeBeanDoKV extends CourseTimeBean {
    private static final String KEY = "com.fendadex.obberen.pad.bean.CourseTimeBeanDoKV";

    private CourseTimeBeanDoKV() {

    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    private CourseTimeBean deserialize(String json) {
        return getDoKVHolder().get(json, CourseTimeBean.class);
    }

    private CourseTimeBean getCourseTimeBeanNotNull() {
        CourseTimeBean b = deserialize(KEY);
        if (b == null) {
            b = new CourseTimeBean();
        }
        return b;
    }

    public static CourseTimeBeanDoKV newInstance() {
        return new CourseTimeBeanDoKV();
    }

    private String serialize(String key, CourseTimeBean b) {
        return getDoKVHolder().getString(key, b);
    }

    @Override
    public HashMap<String, SaveRecordDataBean> getCaches() {
        CourseTimeBean b = getCourseTimeBean();
        // When nothing is stored, it falls back to the instance's own lazily created map. That map
        // is not persisted unless it is later passed to setCaches.
        return b != null ? b.getCaches() : super.getCaches();
    }

    @Override
    public void setCaches(HashMap<String, SaveRecordDataBean> caches) {
        // Uses the not-null variant so the first write works even when the store is still empty.
        CourseTimeBean b = getCourseTimeBeanNotNull();
        b.setCaches(caches);
        serialize(KEY, b);
    }

    public CourseTimeBean getCourseTimeBean() {
        return deserialize(KEY);
    }

    /**
     * Passing null deletes the stored value and returns an empty string rather than serializing.
     */
    public String setCourseTimeBean(CourseTimeBean b) {
        if (b == null) {
            remove();
            return "";
        }
        return serialize(KEY, b);
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

}
