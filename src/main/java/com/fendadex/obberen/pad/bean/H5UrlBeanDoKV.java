/*
 * Persists an H5UrlBean as one entry under KEY in the holder from DoKVHolderLocator. getSelectUrl
 * re-reads the stored bean each time, and setSelectUrl loads or creates one, changes the address
 * and writes the whole bean back; setH5UrlBean(null) removes the entry.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * Stored view of H5UrlBean. Every getter and setter goes to the holder under KEY instead of the
 * inherited fields.
 */
public class H5UrlBeanDoKV extends H5UrlBean {

    private final static String KEY = "com.fendadex.obberen.pad.bean.H5UrlBeanDoKV";

    public static H5UrlBeanDoKV newInstance() {
        return new H5UrlBeanDoKV();
    }

    private String serialize(String key, H5UrlBean value) {
        return getDoKVHolder().getString(key, value);
    }

    private H5UrlBean deserialize(String key) {
        return getDoKVHolder().get(key, H5UrlBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private H5UrlBeanDoKV(){
        super();
     }

    /**
     * A first setSelectUrl starts from a new bean whose address is null instead of failing on a
     * missing entry.
     */
    private H5UrlBean getH5UrlBeanNotNull() {
        H5UrlBean h5UrlBean = deserialize(KEY);
        if(h5UrlBean == null){
            h5UrlBean = new H5UrlBean();
        }
        return h5UrlBean;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public H5UrlBean getH5UrlBean() {
        H5UrlBean h5UrlBean = deserialize(KEY);
        return h5UrlBean;
    }

    public String setH5UrlBean(H5UrlBean h5UrlBean) {
        if(h5UrlBean == null){
            remove();
            // An empty string means the entry was removed and nothing was written.
            return "";
        }
        String jsonString = serialize(KEY, h5UrlBean);
        return jsonString;
    }

    @Override
    public String getSelectUrl() {
        H5UrlBean h5UrlBean = getH5UrlBean();
        if(h5UrlBean != null){
            return h5UrlBean.getSelectUrl();
        }
        // The inherited field is never set on this instance, so the result is null when nothing is
        // stored.
        return super.getSelectUrl();
    }

    @Override
    public void setSelectUrl(String value) {
        H5UrlBean h5UrlBean = getH5UrlBeanNotNull();
        h5UrlBean.setSelectUrl(value);
        // The whole bean is written back, not just the address.
        serialize(KEY, h5UrlBean);
    }
}
