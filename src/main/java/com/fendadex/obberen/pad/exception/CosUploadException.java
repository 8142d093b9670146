/*
 * Creates a checked exception, outside the ErrorCodeException family, whose message is JSON built
 * from upload details and a date taken when the factory runs.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;

import java.util.Map;

public class CosUploadException extends Exception {

    public CosUploadException(String message) {
        super(message);
    }


    public static CosUploadException createCosUploadException(String cid, String bucket, String cosStorePath,
                                                              String errorMsg) {

        // ArrayMap keeps its keys in hash order, so the JSON key order need not match the order of
        // the put calls.
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("date", DateUtils.getNowString());
        map.put("bucket", bucket);
        map.put("cosStorePath", cosStorePath);
        map.put("errormsg", errorMsg);

        String message = GsonUtils.toJson(map);

        return new CosUploadException(message);
    }

}
