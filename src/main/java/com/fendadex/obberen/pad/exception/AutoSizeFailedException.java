/*
 * Builds an exception whose message is a JSON object with a fixed name, the current user's id and
 * a fixed error text, and whose error code depends on the debug flag.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

public class AutoSizeFailedException extends ErrorCodeException {

    public AutoSizeFailedException(String message) {
        super(message);
    }

    public static AutoSizeFailedException createAutoSizeFailed() {

        Map<String, String> map = new ArrayMap<>();
        map.put("name", "AutoSizeFailedException");
        // Concatenating with "" turns the uid into text whatever type getUid returns.
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("errorMsg", "AutoSize 初始化失败");

        String message = GsonUtils.toJson(map);

        return new AutoSizeFailedException(message);
    }

    @Override
    public int getErrorCode() {
        if (KLConfigs.isDebug()) {
            return 167053;
        } else {
            return 167054;
        }
    }
}
