package com.fendadex.obberen.pad.bean;

/**
 * Phone and area code of the last successful login, to prefill the login form.
 */
public class LastLoginUserBean {
    private String phone;
    private int areaCode;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }
}
