/*
 * Creates an exception whose JSON message records a name entry, the user id, a live id, an evaId,
 * a title and the error text, with a code chosen by the debug flag.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

public class TencentLiveUploadException extends ErrorCodeException {
    public TencentLiveUploadException(String message) {
        super(message);
    }


    /**
     * liveId arrives as a String and goes into the map unchanged, while evaId is an int turned
     * into text with String.valueOf.
     */
    public static TencentLiveUploadException createTencentLiveUploadException(String liveId, int evaId, String title, String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "TencentUploadPhotosException");
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("liveId", liveId);
        map.put("evaId", String.valueOf(evaId));
        map.put("title", title);
        map.put("errorMsg", errorMsg);

        String message = GsonUtils.toJson(map);

        return new TencentLiveUploadException(message);
    }
    @Override
    public int getErrorCode() {
        if (KLConfigs.isDebug()) {
            return 167062;
        } else {
            return 167064;
        }
    }
}
