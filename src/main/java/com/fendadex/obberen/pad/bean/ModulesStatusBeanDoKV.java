/*
 * Keeps one ModulesStatusBean in a key-value holder under a fixed key rather than in this object's
 * own fields. Each call fetches the holder from the DoKVHolderLocator singleton and reads or
 * writes the stored bean anew, with no caching. Getters return the stored values and fall back to
 * the inherited getters when nothing is stored. Each setter loads the stored bean, or a new one if
 * none exists, changes one field and writes the whole bean back.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

public class ModulesStatusBeanDoKV extends ModulesStatusBean {

    /**
     * The key equals the class's full name. Renaming the class without keeping this string would
     * leave earlier stored data unreachable.
     */
    private static final String KEY = "com.fendadex.obberen.pad.bean.ModulesStatusBeanDoKV";

    private ModulesStatusBeanDoKV() {
    }

    private ModulesStatusBean deserialize(String key) {
        return getDoKVHolder().get(key, ModulesStatusBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Gives the setters a bean to modify when nothing is stored yet, so the first setter call
     * creates the entry.
     */
    private ModulesStatusBean getModulesStatusBeanNotNull() {
        ModulesStatusBean modulesStatusBean = deserialize(KEY);
        if (modulesStatusBean == null) {
            modulesStatusBean = new ModulesStatusBean();
        }
        return modulesStatusBean;
    }

    public static ModulesStatusBeanDoKV newInstance() {
        return new ModulesStatusBeanDoKV();
    }

    private String serialize(String key, ModulesStatusBean value) {
        return getDoKVHolder().getString(key, value);
    }

    public ModulesStatusBean getModulesStatusBean() {
        return deserialize(KEY);
    }

    @Override
    public Module getTestH5() {
        ModulesStatusBean modulesStatusBean = getModulesStatusBean();
        return modulesStatusBean != null ? modulesStatusBean.getTestH5() : super.getTestH5();
    }

    @Override
    public Module getTestOriginal() {
        ModulesStatusBean modulesStatusBean = getModulesStatusBean();
        return modulesStatusBean != null ? modulesStatusBean.getTestOriginal() : super.getTestOriginal();
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    /**
     * A null argument deletes the entry and returns "". Otherwise the whole bean replaces what is
     * stored, and the holder's string result is returned.
     */
    public String setModulesStatusBean(ModulesStatusBean modulesStatusBean) {
        String result = "";
        if (null == modulesStatusBean) {
            remove();
        } else {
            result = serialize(KEY, modulesStatusBean);
        }
        return result;
    }

    @Override
    public void setTestH5(Module testH5) {
        // Reloading before each write keeps the other stored field intact, including changes made
        // through another instance.
        ModulesStatusBean modulesStatusBean = getModulesStatusBeanNotNull();
        modulesStatusBean.setTestH5(testH5);
        serialize(KEY, modulesStatusBean);
    }

    @Override
    public void setTestOriginal(Module testOriginal) {
        ModulesStatusBean modulesStatusBean = getModulesStatusBeanNotNull();
        modulesStatusBean.setTestOriginal(testOriginal);
        serialize(KEY, modulesStatusBean);
    }
}
