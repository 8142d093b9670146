/*
 * Stands in for a LoginErrorRecordBean whose records live in the key-value holder from
 * DoKVHolderLocator under one fixed KEY, not in this object's fields. getRecords deserializes the
 * stored bean on each call. setRecords loads the stored bean (or a new one when none comes back),
 * swaps in the list and passes it back through serialize. setLoginErrorRecordBean with null
 * removes the key.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

import java.util.List;

/**
 * LoginErrorRecordBean持久化类
 */
public class LoginErrorRecordBeanDoKV extends LoginErrorRecordBean {

    /**
     * The literal string is this class's fully qualified name; it does not follow the class if the
     * class is renamed.
     */
    private static final String KEY = "com.fendadex.obberen.pad.bean.LoginErrorRecordBeanDoKV";

    private LoginErrorRecordBeanDoKV() {
    }

    public static LoginErrorRecordBeanDoKV newInstance() {
        return new LoginErrorRecordBeanDoKV();
    }

    private LoginErrorRecordBean deserialize(String key) {
        return getDoKVHolder().get(key, LoginErrorRecordBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Returns a new empty bean when the holder yields null, so setRecords always has an object to
     * put the list into.
     */
    private LoginErrorRecordBean getLoginErrorRecordBeanNotNull() {
        LoginErrorRecordBean loginErrorRecordBean = deserialize(KEY);
        return loginErrorRecordBean == null ? new LoginErrorRecordBean() : loginErrorRecordBean;
    }

    private String serialize(String key, LoginErrorRecordBean t) {
        return getDoKVHolder().getString(key, t);
    }

    public LoginErrorRecordBean getLoginErrorRecordBean() {
        return deserialize(KEY);
    }

    /**
     * When nothing is stored, returns the inherited getter's value for this instance, a field the
     * overriding setRecords never assigns.
     */
    @Override
    public List<Record> getRecords() {
        LoginErrorRecordBean loginErrorRecordBean = getLoginErrorRecordBean();
        if (loginErrorRecordBean != null){
            return loginErrorRecordBean.getRecords();
        }
        return super.getRecords();
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    /**
     * A null argument clears the stored entry and returns an empty string; any other bean is
     * serialized whole under KEY.
     */
    public String setLoginErrorRecordBean(LoginErrorRecordBean loginErrorRecordBean) {
        if (loginErrorRecordBean == null) {
            remove();
            return "";
        } else {
            return serialize(KEY, loginErrorRecordBean);
        }
    }

    /**
     * Replaces the stored list as a whole rather than appending. To add one record, pass the
     * complete list, including earlier entries, in a single call.
     */
    @Override
    public void setRecords(List<Record> records) {
        LoginErrorRecordBean loginErrorRecordBeanNotNull = getLoginErrorRecordBeanNotNull();
        loginErrorRecordBeanNotNull.setRecords(records);
        serialize(KEY, loginErrorRecordBeanNotNull);
    }
}
