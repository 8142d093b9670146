/*
 * Stands in for a LocalResourceBean whose data lives in the key-value holder from
 * DoKVHolderLocator instead of in this object's own fields. Every read deserializes the stored
 * bean under one fixed KEY. The list setter loads that bean, replaces its list and hands it back
 * through serialize. As a result, separate instances made by newInstance all see the same stored
 * data, and the holder is looked up again on every call.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

import java.util.List;

/**
 * LocalResourceBean持久化类
 */
public class LocalResourceBeanDoKV extends LocalResourceBean {

    /**
     * Equals this class's fully qualified name as a literal string, so renaming or moving the
     * class does not change the key the stored data sits under.
     */
    private static final String KEY = "com.fendadex.obberen.pad.bean.LocalResourceBeanDoKV";

    private LocalResourceBeanDoKV() {
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance; each call
     * returns a new object backed by the same KEY.
     */
    public static LocalResourceBeanDoKV newInstance() {
        return new LocalResourceBeanDoKV();
    }

    private LocalResourceBean deserialize(String key) {
        return getDoKVHolder().get(key, LocalResourceBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Falls back to a fresh LocalResourceBean when the holder yields null, so setLocalResourceList
     * still has an object to update before anything has been stored.
     */
    private LocalResourceBean getLocalResourceBeanNotNull() {
        LocalResourceBean localResourceBean = deserialize(KEY);
        return localResourceBean == null ? new LocalResourceBean() : localResourceBean;
    }

    private String serialize(String key, LocalResourceBean t) {
        return getDoKVHolder().getString(key, t);
    }

    public LocalResourceBean getLocalResourceBean() {
        return deserialize(KEY);
    }

    /**
     * When nothing is stored, returns the inherited getter's result for this instance, whose own
     * field the overriding setter never writes.
     */
    @Override
    public List<String> getLocalResourceList() {
        LocalResourceBean localResourceBean = getLocalResourceBean();
        if (localResourceBean != null) {
            return localResourceBean.getLocalResourceList();
        }
        return super.getLocalResourceList();
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    /**
     * Passing null removes the key and returns an empty string instead of serializing anything;
     * otherwise the string comes straight from serialize.
     */
    public String setLocalResourceBean(LocalResourceBean localResourceBean) {
        if (localResourceBean == null) {
            remove();
            return "";
        } else {
            return serialize(KEY, localResourceBean);
        }
    }

    /**
     * Loads the whole stored bean first and replaces only its list before writing it back, so any
     * other stored fields of that bean are kept.
     */
    @Override
    public void setLocalResourceList(List<String> localResourceList) {
        LocalResourceBean localResourceBeanNotNull = getLocalResourceBeanNotNull();
        localResourceBeanNotNull.setLocalResourceList(localResourceList);
        serialize(KEY, localResourceBeanNotNull);
    }
}
