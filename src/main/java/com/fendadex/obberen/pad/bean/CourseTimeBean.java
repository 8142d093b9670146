/*
 * Keeps a per-user map of SaveRecordDataBean records and persists it through CourseTimeBeanDoKV
 * under one stored key. Every static method first rewrites the caller's key with coverKey. It then
 * loads the whole map, changes one entry and hands the whole map back to setCaches, so each change
 * is a read-modify-write of the full map. If any of these steps throws,
 * CourseTimeBeanDoKV.remove() is called, which discards the stored value for all records, not just
 * one. Lookups that miss return a new empty SaveRecordDataBean instead of null.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;

import java.util.HashMap;

public class CourseTimeBean {
    /**
     * Created lazily by getCaches, so callers of the base getter never get null.
     */
    private HashMap<String, SaveRecordDataBean> caches;

    public HashMap<String, SaveRecordDataBean> getCaches() {
        if (caches == null) {
            caches = new HashMap<>();
        }
        return caches;
    }

    public void setCaches(HashMap<String, SaveRecordDataBean> caches) {
        this.caches = caches;
    }

    // Prefixes the key with the current user's id so cached records stay per user.
    private static String coverKey(String key) {
        String uId = RouterServices.getLoginService().getUid();
        // Every key for which StringUtils.isEmpty holds maps to the same fixed slot for this user.
        if(StringUtils.isEmpty(key)) {
            return uId + "_uat000000";
        }
        // The check uses contains, not a prefix test. With uid "42", the key "c7" becomes "42_c7",
        // while "42_c7" and also "c420" are returned unchanged.
        if(!key.contains(uId)) {
            return uId + "_" + key;
        }
        return key;
    }

    /**
     * A miss returns a fresh bean that is not stored; it becomes persistent only when one of the
     * setters writes it back.
     */
    public static SaveRecordDataBean getSaveRecordDataBean(final String key) {
        try {
            String localKey = coverKey(key);
            final HashMap<String, SaveRecordDataBean> map =
                    CourseTimeBeanDoKV.newInstance().getCaches();

            if (map != null && map.containsKey(localKey)) {
                return map.get(localKey);
            } else {
                return new SaveRecordDataBean();
            }
        }catch (Exception e) {
            CourseTimeBeanDoKV.newInstance().remove();
            return new SaveRecordDataBean();
        }
    }

    public static void setSaveRecordDataBean(SaveRecordDataBean saveRecordDataBean) {
        if (saveRecordDataBean != null) {
            try {
                // The record's cid serves as the key, so getSaveRecordDataBean(cid) later finds
                // the same slot.
                String localKey = coverKey(saveRecordDataBean.getCid());
                final HashMap<String, SaveRecordDataBean> map =
                        CourseTimeBeanDoKV.newInstance().getCaches();
                // A put on an existing key replaces the earlier record for that course.
                map.put(localKey, saveRecordDataBean);
                // The change is kept only after the map is serialized again through setCaches.
                CourseTimeBeanDoKV.newInstance().setCaches(map);
            }catch (Exception e) {
                CourseTimeBeanDoKV.newInstance().remove();
            }
        }
    }

    public static void setStartDeviceTime(String key, long startDeviceTime) {
        try {
            // Starting from the existing record keeps its other fields; on a miss it starts from
            // an empty record.
            SaveRecordDataBean saveRecordDataBean = getSaveRecordDataBean(key);
            saveRecordDataBean.setStartDeviceTime(startDeviceTime);
            String localKey = coverKey(key);
            final HashMap<String, SaveRecordDataBean> map =
                    CourseTimeBeanDoKV.newInstance().getCaches();
            map.put(localKey, saveRecordDataBean);
            CourseTimeBeanDoKV.newInstance().setCaches(map);
        }catch (Exception e) {
            CourseTimeBeanDoKV.newInstance().remove();
        }
    }

    public static void setStartRecordBean(String key, StartRecordBean bean) {
        try {
            SaveRecordDataBean saveRecordDataBean = getSaveRecordDataBean(key);
            saveRecordDataBean.setUrl_course_version(bean.getUrl_course_version());
            saveRecordDataBean.setUrl_course(bean.getUrl_course());
            saveRecordDataBean.setUrl_course_sdk(bean.getUrl_course_sdk());
            saveRecordDataBean.setUrl_course_share(bean.getUrl_course_share());
            // The numeric course fields are stored in the record as strings.
            saveRecordDataBean.setCourse_type(String.valueOf(bean.getCourse_type()));
            saveRecordDataBean.setCourse_code(bean.getCourse_code());
            saveRecordDataBean.setCpb_use(String.valueOf(bean.getCpb_use()));
            saveRecordDataBean.setIs_big_live(String.valueOf(bean.getIs_big_live()));
            String localKey = coverKey(key);
            final HashMap<String, SaveRecordDataBean> map =
                    CourseTimeBeanDoKV.newInstance().getCaches();
            map.put(localKey, saveRecordDataBean);
            CourseTimeBeanDoKV.newInstance().setCaches(map);
        }catch (Exception e) {
            CourseTimeBeanDoKV.newInstance().remove();
        }
    }

    /**
     * Deletes the single record for this user's key and persists the smaller map.
     */
    public static void remove(String key) {
        try {
            String localKey = coverKey(key);
            final HashMap<String, SaveRecordDataBean> map =
                    CourseTimeBeanDoKV.newInstance().getCaches();
            map.remove(localKey);
            CourseTimeBeanDoKV.newInstance().setCaches(map);
        }catch (Exception e) {
            CourseTimeBeanDoKV.newInstance().remove();
        }

    }
}
