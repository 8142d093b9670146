/*
 * Keeps the last-login phone and area code in the shared holder from DoKVHolderLocator rather than
 * in this object. Each call looks the holder up again and reads the stored bean under KEY, and
 * setters write the whole bean back, so every instance sees one shared value.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * Stored view of LastLoginUserBean. Every getter and setter goes to the holder under KEY instead of the
 * inherited fields.
 */
public class LastLoginUserBeanDoKV extends LastLoginUserBean {

    private final static String KEY = "com.fendadex.obberen.pad.bean.LastLoginUserBeanDoKV";

    public static LastLoginUserBeanDoKV newInstance() {
        return new LastLoginUserBeanDoKV();
    }

    private String serialize(String key, LastLoginUserBean value) {
        return getDoKVHolder().getString(key, value);
    }

    private LastLoginUserBean deserialize(String key) {
        return getDoKVHolder().get(key, LastLoginUserBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    private LastLoginUserBeanDoKV(){
        super();
     }

    /**
     * Setters use this so that a first write with nothing stored starts from a fresh bean instead
     * of null.
     */
    private LastLoginUserBean getLastLoginUserBeanNotNull() {
        LastLoginUserBean lastLoginUserBean = deserialize(KEY);
        if(lastLoginUserBean == null){
            lastLoginUserBean = new LastLoginUserBean();
        }
        return lastLoginUserBean;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public LastLoginUserBean getLastLoginUserBean() {
        LastLoginUserBean lastLoginUserBean = deserialize(KEY);
        return lastLoginUserBean;
    }

    /**
     * Null clears the slot and returns an empty string; otherwise it returns whatever the holder's
     * getString gives back.
     */
    public String setLastLoginUserBean(LastLoginUserBean lastLoginUserBean) {
        if(lastLoginUserBean == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, lastLoginUserBean);
        return jsonString;
    }

    @Override
    public String getPhone() {
        LastLoginUserBean lastLoginUserBean = getLastLoginUserBean();
        if(lastLoginUserBean != null){
            return lastLoginUserBean.getPhone();
        }
        // Reached only when nothing is stored. setPhone is overridden, so the inherited field is
        // never written and this returns null.
        return super.getPhone();
    }

    @Override
    public void setPhone(String value) {
        // Read-modify-write: with nothing stored, setPhone("x") saves a bean whose areaCode is 0,
        // and a later setAreaCode keeps that phone because it reads the stored bean first.
        LastLoginUserBean lastLoginUserBean = getLastLoginUserBeanNotNull();
        lastLoginUserBean.setPhone(value);
        serialize(KEY, lastLoginUserBean);
    }

    @Override
    public int getAreaCode() {
        LastLoginUserBean lastLoginUserBean = getLastLoginUserBean();
        if(lastLoginUserBean != null){
            return lastLoginUserBean.getAreaCode();
        }
        return super.getAreaCode();
    }

    @Override
    public void setAreaCode(int value) {
        LastLoginUserBean lastLoginUserBean = getLastLoginUserBeanNotNull();
        lastLoginUserBean.setAreaCode(value);
        serialize(KEY, lastLoginUserBean);
    }
}
