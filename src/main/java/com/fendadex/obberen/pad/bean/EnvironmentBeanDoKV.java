/*
 * Backs EnvironmentBean's environment value with a key-value holder, using the constant KEY as the
 * single storage slot. The getter reads the stored bean on every call, and the setter loads it,
 * changes it and serializes it back. Because of this, all instances from newInstance see the same
 * value.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

public class EnvironmentBeanDoKV extends EnvironmentBean {
    private static final String KEY = "com.fendadex.obberen.pad.bean.EnvironmentBeanDoKV";

    private EnvironmentBeanDoKV() {

    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    private EnvironmentBean deserialize(String json) {
        return getDoKVHolder().get(json, EnvironmentBean.class);
    }

    private EnvironmentBean getEnvironmentBeanNotNull() {
        EnvironmentBean b = deserialize(KEY);
        if (b == null) {
            b = new EnvironmentBean();
        }
        return b;
    }

    public static EnvironmentBeanDoKV newInstance() {
        return new EnvironmentBeanDoKV();
    }

    private String serialize(String key, EnvironmentBean b) {
        return getDoKVHolder().getString(key, b);
    }

    @Override
    public int getEnvironment() {
        EnvironmentBean b = getEnvironmentBean();
        // When nothing is stored yet, the base EnvironmentBean default is returned.
        return b != null ? b.getEnvironment() : super.getEnvironment();
    }

    @Override
    public void setEnvironment(int environment) {
        // Uses the not-null variant so the first write works with an empty store.
        EnvironmentBean b = getEnvironmentBeanNotNull();
        b.setEnvironment(environment);
        serialize(KEY, b);
    }

    public EnvironmentBean getEnvironmentBean() {
        return deserialize(KEY);
    }

    /**
     * A null argument removes the stored value and returns an empty string.
     */
    public String setEnvironmentBean(EnvironmentBean b) {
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
