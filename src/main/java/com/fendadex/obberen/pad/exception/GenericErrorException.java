/*
 * Wraps any error text in an exception whose message is JSON of a creation date and that text,
 * with an error code picked by the debug flag.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

public class GenericErrorException extends ErrorCodeException {

    public GenericErrorException(String message) {
        super(message);
    }

    public static GenericErrorException createGenericErrorException(String errorMsg) {

        Map<String, String> map = new ArrayMap<>();
        map.put("date", DateUtils.getNowString());
        map.put("errormsg", errorMsg);

        String message = GsonUtils.toJson(map);

        return new GenericErrorException(message);
    }

    @Override
    public int getErrorCode() {
        // KLConfigs.isDebug decides the code each time this is called, not once at construction.
        if (KLConfigs.isDebug()) {
            return 205372;
        } else {
            return 205373;
        }
    }
}
