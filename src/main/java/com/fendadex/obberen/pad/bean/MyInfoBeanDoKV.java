/*
 * Stores a whole MyInfoBean in the DoKV holder under KEY. getMyInfoBean reads it back, with null
 * meaning nothing is stored. setMyInfoBean writes it, or, given null, removes it and returns an
 * empty string. The holder is looked up from DoKVHolderLocator on each call, and instances keep no
 * state of their own, so every instance shares one stored value.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * Stored view of MyInfoBean. Every getter and setter goes to the holder under KEY instead of the
 * inherited fields.
 */
public class MyInfoBeanDoKV extends MyInfoBean {

    private final static String KEY = "com.fendadex.obberen.pad.bean.MyInfoBeanDoKV";

    public static MyInfoBeanDoKV newInstance() {
        return new MyInfoBeanDoKV();
    }

    private String serialize(String key, MyInfoBean value) {
        return getDoKVHolder().getString(key, value);
    }

    private MyInfoBean deserialize(String key) {
        return getDoKVHolder().get(key, MyInfoBean.class);
    }

    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderLocator.getInstance().getHolder();
    }

    /**
     * Private, so instances come only from newInstance.
     */
    private MyInfoBeanDoKV(){
        super();
     }

    private MyInfoBean getMyInfoBeanNotNull() {
        MyInfoBean myInfoBean = deserialize(KEY);
        if(myInfoBean == null){
            myInfoBean = new MyInfoBean();
        }
        return myInfoBean;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public MyInfoBean getMyInfoBean() {
        MyInfoBean myInfoBean = deserialize(KEY);
        return myInfoBean;
    }

    public String setMyInfoBean(MyInfoBean myInfoBean) {
        if(myInfoBean == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, myInfoBean);
        return jsonString;
    }
}
