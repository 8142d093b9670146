/*
 * Creates an exception for a failed download whose JSON message records the URL, the md5 given and
 * the error text alongside a fixed name and the user's id.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

public class OkDownLoadException extends ErrorCodeException {
    public OkDownLoadException(String message) {
        super(message);
    }

    public static OkDownLoadException createOkDownLoadException(String downUrl, String md5, String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "OkDownLoadException");
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("downUrl", downUrl);
        map.put("md5", md5);
        map.put("errorMsg", errorMsg);
        String message = GsonUtils.toJson(map);

        return new OkDownLoadException(message);
    }

    @Override
    public int getErrorCode() {
        // AutoSizeFailedException, ZipDownLoadException and ZipMd5LoadException return the same
        // two codes, so callers need the message to tell them apart.
        if (KLConfigs.isDebug()) {
            return 167053;
        } else {
            return 167054;
        }
    }
}
