/*
 * Creates an exception whose JSON message holds a name entry and the error text, with a fixed
 * error code.
 */
package com.fendadex.obberen.pad.exception;

import android.util.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;

import java.util.Map;

public class X86DeviceException extends ErrorCodeException {

    public X86DeviceException(String message) {
        super(message);
    }

    public static X86DeviceException createX86DeviceException(String errorMsg) {
        // This map is android.util.ArrayMap, not the androidx one the other files use, yet
        // GsonUtils serializes either as a JSON object.
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "X86DeviceExcepiton");
        map.put("errorMsg", errorMsg);

        String message = GsonUtils.toJson(map);

        return new X86DeviceException(message);
    }

    @Override
    public int getErrorCode() {
        return 171360;
    }
}
