/*
 * Subclass of ClassNotifySettingBean that keeps its config and switchX values in a key-value store
 * under one fixed key instead of in its own fields. Instances come only from newInstance. The
 * overridden getters read the stored bean each time and fall back to the superclass values when
 * nothing is stored. The overridden setters read, modify and write back the whole stored bean, so
 * changing one value keeps the other.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

public class ClassNotifySettingBeanDoKV extends ClassNotifySettingBean {

    /**
     * All reads, writes and removals go through this single entry, whose name is the class's fully
     * qualified name.
     */
    private static final String KEY = "com.fendadex.obberen.pad.bean.ClassNotifySettingBeanDoKV";

    private ClassNotifySettingBeanDoKV() {
    }

    private ClassNotifySettingBean deserialize(final String key) {
        return getDoKVHolder().get(key, ClassNotifySettingBean.class);
    }

    /**
     * Never returns null, so the setters can always modify the result and store it back.
     */
    private ClassNotifySettingBean getClassNotifySettingBeanNotNull() {
        ClassNotifySettingBean bean = deserialize(KEY);
        if (bean == null) {
            bean = new ClassNotifySettingBean();
        }
        return bean;
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    public static ClassNotifySettingBeanDoKV newInstance() {
        return new ClassNotifySettingBeanDoKV();
    }

    /**
     * Returns the string that the holder's getString produces for this bean.
     */
    private String serialize(final String key, final ClassNotifySettingBean userBean) {
        return getDoKVHolder().getString(key, userBean);
    }

    public ClassNotifySettingBean getClassNotifySettingBean() {
        return deserialize(KEY);
    }

    @Override
    public int getConfig() {
        ClassNotifySettingBean classNotifySettingBean = getClassNotifySettingBean();
        if (classNotifySettingBean != null) {
            return classNotifySettingBean.getConfig();
        }
        // The overridden setters never touch the superclass fields, so this returns the
        // superclass's own value.
        return super.getConfig();
    }

    @Override
    public int getSwitchX() {
        ClassNotifySettingBean classNotifySettingBean = getClassNotifySettingBean();
        if (classNotifySettingBean != null) {
            return classNotifySettingBean.getSwitchX();
        }
        return super.getSwitchX();
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    /**
     * A null bean removes the stored entry and returns ""; otherwise it returns what serialize
     * returns.
     */
    public String setClassNotifySettingBean(final ClassNotifySettingBean bean) {
        if (bean == null) {
            remove();
            return "";
        }
        return serialize(KEY, bean);
    }

    @Override
    public void setConfig(int config) {
        // Re-reading before each write keeps switchX as stored. Two setter calls therefore mean
        // two separate reads and writes.
        final ClassNotifySettingBean classNotifySettingBean = getClassNotifySettingBeanNotNull();
        classNotifySettingBean.setConfig(config);
        serialize(KEY, classNotifySettingBean);
    }

    @Override
    public void setSwitchX(int switchX) {
        final ClassNotifySettingBean classNotifySettingBean = getClassNotifySettingBeanNotNull();
        classNotifySettingBean.setSwitchX(switchX);
        serialize(KEY, classNotifySettingBean);
    }
}
