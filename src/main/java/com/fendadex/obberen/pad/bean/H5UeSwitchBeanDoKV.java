/*
 * Persists an H5UeSwitchBean as one entry under KEY in the holder from DoKVHolderLocator. Each
 * accessor re-reads that entry: the getters fall back to the inherited defaults when nothing is
 * stored, and the setters load or create a bean, change one field and write the whole bean back.
 * setH5UeSwitchBean(null) removes the entry instead of storing anything.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * Stored view of H5UeSwitchBean. Every getter and setter goes to the holder under KEY instead of the
 * inherited fields.
 */
public class H5UeSwitchBeanDoKV extends H5UeSwitchBean {

    private final static String KEY = "com.fendadex.obberen.pad.bean.H5UeSwitchBeanDoKV";

    public static H5UeSwitchBeanDoKV newInstance() {
        return new H5UeSwitchBeanDoKV();
    }

    /**
     * Delegates to the holder's getString(key, value) and returns its result; the setters write
     * only through this method.
     */
    private String serialize(String key, H5UeSwitchBean value) {
        return getDoKVHolder().getString(key, value);
    }

    private H5UeSwitchBean deserialize(String key) {
        return getDoKVHolder().get(key, H5UeSwitchBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private H5UeSwitchBeanDoKV(){
        super();
     }

    /**
     * Used by the setters so a first write starts from a fresh bean with default values instead of
     * failing on null.
     */
    private H5UeSwitchBean getH5UeSwitchBeanNotNull() {
        H5UeSwitchBean h5UeSwitchBean = deserialize(KEY);
        if(h5UeSwitchBean == null){
            h5UeSwitchBean = new H5UeSwitchBean();
        }
        return h5UeSwitchBean;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public H5UeSwitchBean getH5UeSwitchBean() {
        H5UeSwitchBean h5UeSwitchBean = deserialize(KEY);
        return h5UeSwitchBean;
    }

    public String setH5UeSwitchBean(H5UeSwitchBean h5UeSwitchBean) {
        if(h5UeSwitchBean == null){
            remove();
            // The empty string marks the removal path; no JSON is written for a null bean.
            return "";
        }
        String jsonString = serialize(KEY, h5UeSwitchBean);
        return jsonString;
    }

    @Override
    public boolean isOpen() {
        H5UeSwitchBean h5UeSwitchBean = getH5UeSwitchBean();
        if(h5UeSwitchBean != null){
            return h5UeSwitchBean.isOpen();
        }
        // Nothing stored: the inherited field is read, and the overridden setters never write it
        // on this instance, so it stays false.
        return super.isOpen();
    }

    @Override
    public void setOpen(boolean value) {
        // Read-modify-write: setOpen then setUeTypeId each reload the stored bean, so the second
        // write keeps the first one's change.
        H5UeSwitchBean h5UeSwitchBean = getH5UeSwitchBeanNotNull();
        h5UeSwitchBean.setOpen(value);
        serialize(KEY, h5UeSwitchBean);
    }

    @Override
    public int getUeTypeId() {
        H5UeSwitchBean h5UeSwitchBean = getH5UeSwitchBean();
        if(h5UeSwitchBean != null){
            return h5UeSwitchBean.getUeTypeId();
        }
        return super.getUeTypeId();
    }

    @Override
    public void setUeTypeId(int value) {
        H5UeSwitchBean h5UeSwitchBean = getH5UeSwitchBeanNotNull();
        h5UeSwitchBean.setUeTypeId(value);
        serialize(KEY, h5UeSwitchBean);
    }
}
