/*
 * Request data for sending a code: the mobile number is encrypted with AesEncryptor at
 * construction, and the key and start values are copied from AppConfigReader's config. The class
 * has no getters or setters, so its fields are fixed once it is built.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.helper2.AesEncryptor;

public class SendCodeBean {
    private String mobileCipher;
    private String areaCode;
    private String msgType;
    private String csipherKey;
    private int csipherKeyStart;
    private String nECaptchaValidate;

    public SendCodeBean(String mobile, String areaCode, String msgType) {
        // Only the encrypted value is stored; the plain mobile number is not kept in any field.
        mobileCipher = AesEncryptor.encryptWithConfigKey(mobile);
        this.areaCode = areaCode;
        this.msgType = msgType;
        AppConfigBean.ObbeRen obbeRenConfig = AppConfigReader.getObbeRenConfig();
        // With no config, csipherKey stays null and csipherKeyStart stays 0.
        if (obbeRenConfig != null) {
            csipherKey = obbeRenConfig.getKey();
            csipherKeyStart = obbeRenConfig.getStart();
        }
    }

    /**
     * Same as the other constructor, but also sets nECaptchaValidate, which is null otherwise;
     * note that msgType is the last parameter here.
     */
    public SendCodeBean(String mobile, String areaCode, String nECaptchaValidate, String msgType) {
        mobileCipher = AesEncryptor.encryptWithConfigKey(mobile);
        this.areaCode = areaCode;
        this.nECaptchaValidate = nECaptchaValidate;
        this.msgType = msgType;
        AppConfigBean.ObbeRen obbeRenConfig = AppConfigReader.getObbeRenConfig();
        if (obbeRenConfig != null) {
            csipherKey = obbeRenConfig.getKey();
            csipherKeyStart = obbeRenConfig.getStart();
        }
    }
}
