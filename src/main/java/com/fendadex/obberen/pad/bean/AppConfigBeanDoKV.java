/*
 * Keeps one AppConfigBean in a key-value holder under a fixed KEY and exposes six properties
 * through it: cdn host, module config, resource list, type, url data and obberen. Each getter
 * deserializes the whole stored bean and falls back to the inherited field when nothing is stored.
 * Each setter reads the whole bean, replaces one property, and writes the whole bean back, so
 * consecutive setters each make a full round trip. setAppConfigBean replaces all six properties at
 * once, and passing null clears them.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

public class AppConfigBeanDoKV extends AppConfigBean {

    /**
     * The key is the class's full name. Changing this string leaves data stored under the old key
     * unreachable.
     */
    private final static String KEY = "com.fendadex.obberen.pad.bean.AppConfigBeanDoKV";

    public static AppConfigBeanDoKV newInstance() {
        return new AppConfigBeanDoKV();
    }

    private String serialize(String key, AppConfigBean value) {
        return getDoKVHolder().getString(key, value);
    }

    private AppConfigBean deserialize(String key) {
        return getDoKVHolder().get(key, AppConfigBean.class);
    }

    /**
     * Looked up on every call, so DoKVHolderLocator must have a holder available before any getter
     * or setter runs.
     */
    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    private AppConfigBeanDoKV(){
        super();
     }

    /**
     * Setters need an object to change even on the first write. A new AppConfigBean supplies
     * defaults for the other five properties, and those defaults are then stored too.
     */
    private AppConfigBean getAppConfigBeanNotNull() {
        AppConfigBean appConfigBean = deserialize(KEY);
        if(appConfigBean == null){
            appConfigBean = new AppConfigBean();
        }
        return appConfigBean;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public AppConfigBean getAppConfigBean() {
        AppConfigBean appConfigBean = deserialize(KEY);
        return appConfigBean;
    }

    /**
     * Null removes the entry and returns an empty string. Otherwise it returns the holder's
     * getString result for the serialized bean.
     */
    public String setAppConfigBean(AppConfigBean appConfigBean) {
        if(appConfigBean == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, appConfigBean);
        return jsonString;
    }

    @Override
    public String getCdn_host() {
        AppConfigBean appConfigBean = getAppConfigBean();
        if(appConfigBean != null){
            return appConfigBean.getCdn_host();
        }
        // Reached only when nothing is stored under KEY. The setters never touch this instance's
        // inherited fields.
        return super.getCdn_host();
    }

    @Override
    public void setCdn_host(java.lang.String value) {
        AppConfigBean appConfigBean = getAppConfigBeanNotNull();
        appConfigBean.setCdn_host(value);
        serialize(KEY, appConfigBean);
    }

    @Override
    public com.fendadex.obberen.pad.bean.AppConfigBean.ModuleConfigBean getModule_config() {
        AppConfigBean appConfigBean = getAppConfigBean();
        if(appConfigBean != null){
            return appConfigBean.getModule_config();
        }
        return super.getModule_config();
    }

    @Override
    public void setModule_config(com.fendadex.obberen.pad.bean.AppConfigBean.ModuleConfigBean value) {
        AppConfigBean appConfigBean = getAppConfigBeanNotNull();
        appConfigBean.setModule_config(value);
        serialize(KEY, appConfigBean);
    }

    @Override
    public java.util.ArrayList<com.fendadex.obberen.pad.bean.AppConfigBean.ResList> getRes_list() {
        AppConfigBean appConfigBean = getAppConfigBean();
        if(appConfigBean != null){
            return appConfigBean.getRes_list();
        }
        return super.getRes_list();
    }

    @Override
    public void setRes_list(java.util.ArrayList<com.fendadex.obberen.pad.bean.AppConfigBean.ResList> value) {
        AppConfigBean appConfigBean = getAppConfigBeanNotNull();
        appConfigBean.setRes_list(value);
        serialize(KEY, appConfigBean);
    }

    /**
     * Returns the stored type when a bean exists under KEY. Otherwise it returns the inherited
     * field's value.
     */
    @Override
    public int getType() {
        AppConfigBean appConfigBean = getAppConfigBean();
        if(appConfigBean != null){
            return appConfigBean.getType();
        }
        return super.getType();
    }

    /**
     * Example: when nothing is stored, setType(2) builds a new AppConfigBean, sets its type to 2
     * and serializes it under KEY. A following getType reads 2 back from the holder.
     */
    @Override
    public void setType(int value) {
        AppConfigBean appConfigBean = getAppConfigBeanNotNull();
        appConfigBean.setType(value);
        serialize(KEY, appConfigBean);
    }

    @Override
    public com.fendadex.obberen.pad.bean.AppConfigBean.UrlData getUrl_data() {
        AppConfigBean appConfigBean = getAppConfigBean();
        if(appConfigBean != null){
            return appConfigBean.getUrl_data();
        }
        return super.getUrl_data();
    }

    @Override
    public void setUrl_data(com.fendadex.obberen.pad.bean.AppConfigBean.UrlData value) {
        AppConfigBean appConfigBean = getAppConfigBeanNotNull();
        appConfigBean.setUrl_data(value);
        serialize(KEY, appConfigBean);
    }

    @Override
    public com.fendadex.obberen.pad.bean.AppConfigBean.ObbeRen getObberen() {
        AppConfigBean appConfigBean = getAppConfigBean();
        if(appConfigBean != null){
            return appConfigBean.getObberen();
        }
        return super.getObberen();
    }

    @Override
    public void setObberen(com.fendadex.obberen.pad.bean.AppConfigBean.ObbeRen value) {
        AppConfigBean appConfigBean = getAppConfigBeanNotNull();
        appConfigBean.setObberen(value);
        serialize(KEY, appConfigBean);
    }
}
