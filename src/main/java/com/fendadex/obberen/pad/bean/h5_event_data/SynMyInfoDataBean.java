/*
 * Read-only bundle of three existing types under snake_case names; each getter returns the nested
 * object as held, or null when that part was never filled.
 */
package com.fendadex.obberen.pad.bean.h5_event_data;

import com.fendadex.obberen.pad.bean.MmearsTokenBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.UserBean;

/**
 * Fresh user info and tokens the H5 page hands over.
 */
public class SynMyInfoDataBean {
    private MyInfoBean user_info;
    private MmearsTokenBean mmears_cookie;
    private UserBean.CookieBean cookie_info;

    public MyInfoBean getUser_info() {
        return user_info;
    }

    public MmearsTokenBean getMmears_cookie() {
        return mmears_cookie;
    }

    public UserBean.CookieBean getCookie_info() {
        return cookie_info;
    }
}
