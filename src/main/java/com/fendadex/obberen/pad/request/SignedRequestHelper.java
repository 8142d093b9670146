/*
 * Prepares request bodies: signParams replaces the listed fields with encrypted values and adds
 * key details from the app config. isLoginPath tells whether a path is one of five fixed login
 * endpoints.
 */
package com.fendadex.obberen.pad.request;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.helper2.AesEncryptor;
import com.fendadex.obberen.pad.helper2.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SignedRequestHelper {
    private static final List<String> loginPaths = new ArrayList<>();

    static {
        loginPaths.add("/api/aic-student/client-api/login/verifyCodeRegister");
        loginPaths.add("/api/aic-student/client-api/login/verifyCodeLogin");
        loginPaths.add("/api/aic-student/client-api/login/passwordLogin");
        loginPaths.add("/api/aic-student/client-api/login/wechatLogin");
        loginPaths.add("/api/aic-student/client-api/login/forgotPassword");
    }

    /**
     * The given JsonObject is changed in place and returned; each listed field is read as a
     * string, encrypted with the config key and written back under the same name.
     */
    public static JsonObject signParams(JsonObject map, List<String> listParams){
        for (String p:listParams) {
            String content = JsonUtils.getString(map,p);
            String cryptContent = AesEncryptor.encryptWithConfigKey(content);
            map.addProperty(p,cryptContent);
        }
        //添加密钥相关的信息
        AppConfigBean.ObbeRen config = AppConfigReader.getObbeRenConfig();
        // The key fields are added only when a config is available, so without one the body
        // carries encrypted fields but no key details.
        if(config!=null){
            map.addProperty("csipherKey",config.getKey());
            map.addProperty("csipherKeyStart",config.getStart());
        }
        return map;
    }
    public static boolean isLoginPath(String path){
        // Exact string match: query strings or trailing slashes make the path not match.
        return loginPaths.contains(path);
    }
}
