/*
 * Creates an exception for a failed download whose JSON message holds a fixed name, the user id,
 * the download URL, the md5 given and the error text.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

public class ZipDownLoadException extends ErrorCodeException {
    public ZipDownLoadException(String message) {
        super(message);
    }

    /**
     * No argument is checked; whatever the caller passes, null included, goes straight into the
     * map.
     */
    public static ZipDownLoadException createZipDownLoadException(String downUrl, String md5, String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "ZipDownLoadException");
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("downUrl", downUrl);
        map.put("md5", md5);
        map.put("errorMsg", errorMsg);
        String message = GsonUtils.toJson(map);

        return new ZipDownLoadException(message);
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
