/*
 * Keeps one OssConfigBean in a key-value holder and makes this subclass read and write that stored
 * bean instead of its own fields. The holder is looked up through DoKVHolderLocator on every call
 * and is not kept in a field. Getters read the stored bean and fall back to the inherited getter
 * when nothing is stored. Setters take the stored bean, or a new one, change one field and hand
 * the whole bean back. setOssConfigBean replaces the stored bean at once, and null clears it.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * Stored view of OssConfigBean. Every getter and setter goes to the holder under KEY instead of the
 * inherited fields.
 */
public class OssConfigBeanDoKV extends OssConfigBean {

    /**
     * Every instance uses this same key, so all instances see one stored bean.
     */
    private final static String KEY = "com.fendadex.obberen.pad.bean.OssConfigBeanDoKV";

    public static OssConfigBeanDoKV newInstance() {
        return new OssConfigBeanDoKV();
    }

    /**
     * Setters ignore the string this returns, while setOssConfigBean passes it on to its caller.
     */
    private String serialize(String key, OssConfigBean value) {
        return getDoKVHolder().getString(key, value);
    }

    private OssConfigBean deserialize(String key) {
        return getDoKVHolder().get(key, OssConfigBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Private, so instances come from newInstance; no method here writes the inherited fields.
     */
    private OssConfigBeanDoKV(){
        super();
     }

    private OssConfigBean getOssConfigBeanNotNull() {
        // When nothing is stored, this starts from a fresh bean, so the first setter call stores a
        // bean with that one field changed from OssConfigBean's defaults.
        OssConfigBean ossConfigBean = deserialize(KEY);
        if(ossConfigBean == null){
            ossConfigBean = new OssConfigBean();
        }
        return ossConfigBean;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public OssConfigBean getOssConfigBean() {
        OssConfigBean ossConfigBean = deserialize(KEY);
        return ossConfigBean;
    }

    public String setOssConfigBean(OssConfigBean ossConfigBean) {
        // Null clears the key and returns an empty string, after which the getters fall back to
        // the inherited fields.
        if(ossConfigBean == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, ossConfigBean);
        return jsonString;
    }

    @Override
    public String getBucketKey() {
        OssConfigBean ossConfigBean = getOssConfigBean();
        if(ossConfigBean != null){
            return ossConfigBean.getBucketKey();
        }
        return super.getBucketKey();
    }

    @Override
    public void setBucketKey(String value) {
        // The bean is fetched again on each call, so a field written through another instance
        // since then is kept when this one is stored.
        OssConfigBean ossConfigBean = getOssConfigBeanNotNull();
        ossConfigBean.setBucketKey(value);
        serialize(KEY, ossConfigBean);
    }

    @Override
    public String getRegionKey() {
        OssConfigBean ossConfigBean = getOssConfigBean();
        if(ossConfigBean != null){
            return ossConfigBean.getRegionKey();
        }
        return super.getRegionKey();
    }

    @Override
    public void setRegionKey(String value) {
        OssConfigBean ossConfigBean = getOssConfigBeanNotNull();
        ossConfigBean.setRegionKey(value);
        serialize(KEY, ossConfigBean);
    }

    @Override
    public String getDomainKey() {
        OssConfigBean ossConfigBean = getOssConfigBean();
        if(ossConfigBean != null){
            return ossConfigBean.getDomainKey();
        }
        return super.getDomainKey();
    }

    @Override
    public void setDomainKey(String value) {
        OssConfigBean ossConfigBean = getOssConfigBeanNotNull();
        ossConfigBean.setDomainKey(value);
        serialize(KEY, ossConfigBean);
    }
}
