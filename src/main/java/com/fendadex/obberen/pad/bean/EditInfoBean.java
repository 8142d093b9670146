/*
 * Holds profile-edit values in which the name and email are stored only in encrypted form, via
 * AesEncryptor.encryptWithConfigKey, while the other fields stay plain. Both constructors also
 * copy the key and start value from the app's ObbeRen config into the csipher fields so they
 * travel with the ciphertexts. When that config is null, those fields stay null. csipherKeyLength
 * is never set by either constructor, only through its setter.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.helper2.AesEncryptor;

public class EditInfoBean{
    private String nameCipher;
    private String emailCipher;
    private String englishName;
    private Integer sex;
    private String birthday;
    private Integer avatar;
    private Integer attendClass;

    private String csipherKey;
    private String csipherKeyStart;
    private Integer csipherKeyLength;

    /**
     * The int arguments sex and attendClass are boxed into the Integer fields; avatar may be
     * passed as null.
     */
    public EditInfoBean(String name, String englishName, int sex, String birthday, Integer avatar, int attendClass, String email) {
        this.nameCipher = AesEncryptor.encryptWithConfigKey(name);
        this.englishName = englishName;
        this.sex = sex;
        this.birthday = birthday;
        this.avatar = avatar;
        this.attendClass = attendClass;
        this.emailCipher =  AesEncryptor.encryptWithConfigKey(email);

        // With no ObbeRen config available, csipherKey and csipherKeyStart remain null.
        AppConfigBean.ObbeRen obbeRenConfig = AppConfigReader.getObbeRenConfig();
        if (obbeRenConfig != null) {
            this.csipherKey = obbeRenConfig.getKey();
            // The numeric start value is stored as its decimal string, for example 16 becomes
            // "16".
            this.csipherKeyStart = String.valueOf(obbeRenConfig.getStart());
        }

    }

    /**
     * Email-only variant: the name cipher and all other profile fields stay null.
     */
    public EditInfoBean(String email) {
        this.emailCipher =  AesEncryptor.encryptWithConfigKey(email);

        AppConfigBean.ObbeRen obbeRenConfig = AppConfigReader.getObbeRenConfig();
        if (obbeRenConfig != null) {
            this.csipherKey = obbeRenConfig.getKey();
            this.csipherKeyStart = String.valueOf(obbeRenConfig.getStart());
        }

    }

    public Integer getAttendClass() {
        return attendClass;
    }

    public Integer getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCsipherKey() {
        return csipherKey;
    }

    /**
     * Returns null unless setCsipherKeyLength was called, since no constructor assigns it.
     */
    public Integer getCsipherKeyLength() {
        return csipherKeyLength;
    }

    public String getCsipherKeyStart() {
        return csipherKeyStart;
    }

    public String getEmailCipher() {
        return emailCipher;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getNameCipher() {
        return nameCipher;
    }

    public Integer getSex() {
        return sex;
    }

    public void setAttendClass(Integer attendClass) {
        this.attendClass = attendClass;
    }

    public void setAvatar(Integer avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCsipherKey(String csipherKey) {
        this.csipherKey = csipherKey;
    }

    public void setCsipherKeyLength(Integer csipherKeyLength) {
        this.csipherKeyLength = csipherKeyLength;
    }

    public void setCsipherKeyStart(String csipherKeyStart) {
        this.csipherKeyStart = csipherKeyStart;
    }

    public void setEmailCipher(String emailCipher) {
        this.emailCipher = emailCipher;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setNameCipher(String nameCipher) {
        this.nameCipher = nameCipher;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }
}
