/*
 * Gathers the enciphered mobile number, SMS code and password with the area code and verification
 * token for a password request, and adds the key and start offset read from the app config at
 * construction.
 */
package com.fendadex.obberen.pad.bean.request;

import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.AppConfigReader;

public class RequestPassword {

    private String mobileCipher;
    private int areaCode;
    private String smsCodeCipher;
    private String verificationCodeToken;
    /**
     * These two have no constructor parameter and are filled only from the config read in the
     * constructor.
     */
    private String csipherKey;
    private int csipherKeyStart;
    private String passwordCipher; // 密码

    public RequestPassword(String mobileCipher, int areaCode, String smsCodeCipher, String verificationCodeToken, String passwordCipher) {
        this.mobileCipher = mobileCipher;
        this.areaCode = areaCode;
        this.smsCodeCipher = smsCodeCipher;
        this.verificationCodeToken = verificationCodeToken;
        this.passwordCipher = passwordCipher;
        // If no ObbeRen config is found, csipherKey stays null and csipherKeyStart stays 0.
        AppConfigBean.ObbeRen obbeRenConfig = AppConfigReader.getObbeRenConfig();
        if(null != obbeRenConfig){
            this.csipherKey = obbeRenConfig.getKey();
            this.csipherKeyStart = obbeRenConfig.getStart();
        }
    }
}
