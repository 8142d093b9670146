/*
 * A ResourceBean that keeps no data of its own: every overridden getter and setter goes through
 * the key-value holder from DoKVHolderRegistry, with one whole ResourceBean stored under a single
 * fixed key. Getters read the stored bean on each call and delegate to it, using the inherited
 * getter only when nothing is stored. Setters do a read-modify-write: they load the stored bean,
 * or a new one if absent, change one field and store the whole bean again, so fields written
 * earlier are kept. remove and setResourceBean(null) delete the stored entry.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.annotation.dokv.DoKVHolderRegistry;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

import java.util.HashMap;

public class ResourceBeanDoKV extends ResourceBean {

    /**
     * Every instance reads and writes this same key, so separate instances share one stored bean.
     */
    private static final String KEY = "com.fendadex.obberen.pad.bean.ResourceBeanDoKV";

    /**
     * Callers in this class treat a null result as nothing being stored under the key.
     */
    private ResourceBean deserialize(String key) {
        return getDoKVHolder().get(key, ResourceBean.class);
    }

    /**
     * The holder is looked up from the registry on every call, not cached, so whichever holder is
     * registered at call time is used.
     */
    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderRegistry.getInstance().getHolder();
    }

    /**
     * Lets a setter work on an empty store: the first write starts from a new ResourceBean and
     * then stores it.
     */
    private ResourceBean getResourceBeanNotNull() {
        ResourceBean resourceBean = deserialize(KEY);
        if (resourceBean == null) {
            resourceBean = new ResourceBean();
        }
        return resourceBean;
    }

    /**
     * Private, so newInstance is the only way to create one.
     */
    private ResourceBeanDoKV() {
    }

    public static ResourceBeanDoKV newInstance() {
        return new ResourceBeanDoKV();
    }

    /**
     * Returns the String the holder gives back; the field setters drop it, and setResourceBean
     * passes it to its caller.
     */
    private String serialize(String key, ResourceBean resourceBean) {
        return getDoKVHolder().getString(key, resourceBean);
    }

    @Override
    public HashMap<String, ResourceConfigBean> getCourseLiveConfigMap() {
        // Every getter deserializes the stored bean again, so reading several fields costs one
        // store read each.
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getCourseLiveConfigMap();
        }
        return super.getCourseLiveConfigMap();
    }

    @Override
    public HashMap<String, ResourceConfigBean> getCourseRecordConfigMap() {
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getCourseRecordConfigMap();
        }
        return super.getCourseRecordConfigMap();
    }

    @Override
    public HashMap<String, ResourceConfigBean> getCourseRecordLibsConfigMap() {
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getCourseRecordLibsConfigMap();
        }
        return super.getCourseRecordLibsConfigMap();
    }

    @Override
    public HashMap<String, ResourceConfigBean> getCourseReplayConfigMap() {
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getCourseReplayConfigMap();
        }
        return super.getCourseReplayConfigMap();
    }

    @Override
    public HashMap<String, ResourceConfigBean> getH5ExtendResourceConfigMap() {
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getH5ExtendResourceConfigMap();
        }
        return super.getH5ExtendResourceConfigMap();
    }

    @Override
    public HashMap<String, ResourceConfigBean> getH5ResourceConfigMap() {
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getH5ResourceConfigMap();
        }
        return super.getH5ResourceConfigMap();
    }

    @Override
    public HashMap<String, ResourceConfigBean> getPublicLiveConfigMap() {
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getPublicLiveConfigMap();
        }
        return super.getPublicLiveConfigMap();
    }

    @Override
    public HashMap<String, ResourceConfigBean> getPublicRecordConfigMap() {
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getPublicRecordConfigMap();
        }
        return super.getPublicRecordConfigMap();
    }

    /**
     * Returns null when nothing is stored; the overridden getters check for that before
     * delegating.
     */
    public ResourceBean getResourceBean() {
        return deserialize(KEY);
    }

    @Override
    public long getTime() {
        ResourceBean resourceBean = getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getTime();
        }
        return super.getTime();
    }

    public void remove() {
        // After this, getters use the inherited values and the next setter starts from a new bean.
        getDoKVHolder().remove(KEY);
    }

    @Override
    public void setCourseLiveConfigMap(HashMap<String, ResourceConfigBean> courseLiveConfigMap) {
        // Example: setTime(5) followed by this call stores one bean that holds both the time and
        // this map, because the stored bean is loaded before it is changed.
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setCourseLiveConfigMap(courseLiveConfigMap);
        serialize(KEY, resourceBean);
    }

    @Override
    public void setCourseRecordConfigMap(HashMap<String, ResourceConfigBean> courseRecordConfigMap) {
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setCourseRecordConfigMap(courseRecordConfigMap);
        serialize(KEY, resourceBean);
    }

    @Override
    public void setCourseRecordLibsConfigMap(HashMap<String, ResourceConfigBean> courseRecordLibsConfigMap) {
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setCourseRecordLibsConfigMap(courseRecordLibsConfigMap);
        serialize(KEY, resourceBean);
    }

    @Override
    public void setCourseReplayConfigMap(HashMap<String, ResourceConfigBean> courseReplayConfigMap) {
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setCourseReplayConfigMap(courseReplayConfigMap);
        serialize(KEY, resourceBean);
    }

    @Override
    public void setH5ExtendResourceConfigMap(HashMap<String, ResourceConfigBean> h5ExtendResourceConfigMap) {
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setH5ExtendResourceConfigMap(h5ExtendResourceConfigMap);
        serialize(KEY, resourceBean);
    }

    @Override
    public void setH5ResourceConfigMap(HashMap<String, ResourceConfigBean> h5ResourceConfigMap) {
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setH5ResourceConfigMap(h5ResourceConfigMap);
        serialize(KEY, resourceBean);
    }

    @Override
    public void setPublicLiveConfigMap(HashMap<String, ResourceConfigBean> publicLiveConfigMap) {
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setPublicLiveConfigMap(publicLiveConfigMap);
        serialize(KEY, resourceBean);
    }

    @Override
    public void setPublicRecordConfigMap(HashMap<String, ResourceConfigBean> publicRecordConfigMap) {
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setPublicRecordConfigMap(publicRecordConfigMap);
        serialize(KEY, resourceBean);
    }

    /**
     * A null argument deletes the entry and returns an empty string; any other bean replaces the
     * stored one whole, in one write.
     */
    public String setResourceBean(ResourceBean resourceBean) {
        if (resourceBean == null) {
            remove();
            return "";
        }
        return serialize(KEY, resourceBean);
    }

    @Override
    public void setTime(long time) {
        // Same read-modify-write as the map setters, so only the time changes in the stored bean.
        ResourceBean resourceBean = getResourceBeanNotNull();
        resourceBean.setTime(time);
        serialize(KEY, resourceBean);
    }


}
