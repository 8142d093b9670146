/*
 * Stores a whole UserBean through the holder from DoKVHolderLocator under one fixed key. Each read
 * deserializes the stored copy, and each field write loads it, changes that field and serializes
 * it again. The inherited fields matter only as the fallback in getData when nothing is stored.
 * Passing null to setUserBean removes the entry and returns an empty string.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * Stored view of UserBean. Every getter and setter goes to the holder under KEY instead of the
 * inherited fields.
 */
public class UserBeanDoKV extends UserBean {

    /**
     * Fixed key, so every instance reads and writes the same stored entry.
     */
    private final static String KEY = "com.fendadex.obberen.pad.bean.UserBeanDoKV";

    public static UserBeanDoKV newInstance() {
        return new UserBeanDoKV();
    }

    private String serialize(String key, UserBean value) {
        return getDoKVHolder().getString(key, value);
    }

    private UserBean deserialize(String key) {
        return getDoKVHolder().get(key, UserBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    private UserBeanDoKV(){
        super();
     }

    /**
     * Lets setData work before anything is stored: a fresh UserBean is then saved with only that
     * field set.
     */
    private UserBean getUserBeanNotNull() {
        UserBean userBean = deserialize(KEY);
        if(userBean == null){
            userBean = new UserBean();
        }
        return userBean;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public UserBean getUserBean() {
        UserBean userBean = deserialize(KEY);
        return userBean;
    }

    public String setUserBean(UserBean userBean) {
        if(userBean == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, userBean);
        return jsonString;
    }

    /**
     * Falls back to the inherited field when no UserBean is stored.
     */
    @Override
    public DataBean getData() {
        UserBean userBean = getUserBean();
        if(userBean != null){
            return userBean.getData();
        }
        return super.getData();
    }

    /**
     * Loading the stored bean first keeps its other fields; the string returned by serialize is
     * not used.
     */
    @Override
    public void setData(DataBean value) {
        UserBean userBean = getUserBeanNotNull();
        userBean.setData(value);
        serialize(KEY, userBean);
    }
}
