package com.fendadex.obberen.pad.helper.bugly.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;

import java.util.Map;

/**
 * Reported when the COS signature for a courseware upload could not be fetched.
 */
public class CosSignatureException extends Exception {

    public CosSignatureException(String message) {
        super(message);
    }

    /** Builds, does not throw; the message is JSON of the channel, the path and the error. */
    public static CosSignatureException createCosSignatureException(String cid, String cosStorePath, String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("date", DateUtils.getNowString());
        map.put("cosStorePath", cosStorePath);
        map.put("errormsg", errorMsg);
        return new CosSignatureException(GsonUtils.toJson(map));
    }
}
