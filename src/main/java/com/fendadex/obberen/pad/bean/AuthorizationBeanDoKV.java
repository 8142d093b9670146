/*
 * Keeps one AuthorizationBean, holding an expiry time and an auth string, in a key-value holder
 * under a fixed KEY. Getters deserialize the stored bean on every call and fall back to the
 * inherited fields when nothing is stored. Setters load the stored bean or create one, change one
 * property, and write the whole bean back. Unlike ApiUrlRecordDoKV and AppConfigBeanDoKV, it takes
 * its holder from DoKVHolderHost.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderHost;

public class AuthorizationBeanDoKV extends AuthorizationBean {

    private final static String KEY = "com.fendadex.obberen.pad.bean.AuthorizationBeanDoKV";

    public static AuthorizationBeanDoKV newInstance() {
        return new AuthorizationBeanDoKV();
    }

    private String serialize(String key, AuthorizationBean value) {
        return getDoKVHolder().getString(key, value);
    }

    private AuthorizationBean deserialize(String key) {
        return getDoKVHolder().get(key, AuthorizationBean.class);
    }

    /**
     * Uses DoKVHolderHost, not DoKVHolderLocator, so this data goes to whichever holder that class
     * provides.
     */
    private IDoKVHolder getDoKVHolder() {
        return DoKVHolderHost.getInstance().getHolder();
    }

    private AuthorizationBeanDoKV(){
        super();
     }

    /**
     * Makes the first setter call work when nothing is stored, by starting from a new
     * AuthorizationBean.
     */
    private AuthorizationBean getAuthorizationBeanNotNull() {
        AuthorizationBean authorizationBean = deserialize(KEY);
        if(authorizationBean == null){
            authorizationBean = new AuthorizationBean();
        }
        return authorizationBean;
    }

    public void remove() {
        getDoKVHolder().remove(KEY);
    }

    public AuthorizationBean getAuthorizationBean() {
        AuthorizationBean authorizationBean = deserialize(KEY);
        return authorizationBean;
    }

    /**
     * Null clears the stored entry and returns an empty string.
     */
    public String setAuthorizationBean(AuthorizationBean authorizationBean) {
        if(authorizationBean == null){
            remove();
            return "";
        }
        String jsonString = serialize(KEY, authorizationBean);
        return jsonString;
    }

    @Override
    public long getExpiredTime() {
        AuthorizationBean authorizationBean = getAuthorizationBean();
        if(authorizationBean != null){
            return authorizationBean.getExpiredTime();
        }
        return super.getExpiredTime();
    }

    /**
     * Rewrites the whole bean, so Klzz_ol_home_auth is stored again with whatever value was just
     * read for it.
     */
    @Override
    public void setExpiredTime(long value) {
        AuthorizationBean authorizationBean = getAuthorizationBeanNotNull();
        authorizationBean.setExpiredTime(value);
        serialize(KEY, authorizationBean);
    }

    @Override
    public String getKlzz_ol_home_auth() {
        AuthorizationBean authorizationBean = getAuthorizationBean();
        if(authorizationBean != null){
            return authorizationBean.getKlzz_ol_home_auth();
        }
        return super.getKlzz_ol_home_auth();
    }

    /**
     * Same read-modify-write as setExpiredTime: the stored expiry time is kept and only the auth
     * string is replaced.
     */
    @Override
    public void setKlzz_ol_home_auth(java.lang.String value) {
        AuthorizationBean authorizationBean = getAuthorizationBeanNotNull();
        authorizationBean.setKlzz_ol_home_auth(value);
        serialize(KEY, authorizationBean);
    }
}
