package com.fendadex.obberen.pad.crypto;

import com.fendadex.obberen.pad.request.SignedRequestHelper;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 加密参数项: the named parameters of an H5-proxied request are AES-encrypted with the config key
 * and the key info is added; the same work as SignedRequestHelper.signParams, which does it.
 */
public class ParamCipher {

    public static JsonObject encrypt(JsonObject params, List<String> names) {
        return SignedRequestHelper.signParams(params, names);
    }
}
