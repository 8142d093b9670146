/*
 * Creates an exception for a failed photo upload whose JSON message holds a fixed name, the user
 * id and the error text, with an error code chosen by the debug flag.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

/**
 * 上传图片到腾讯失败
 */
public class TencentUploadPhotosException extends ErrorCodeException {
    public TencentUploadPhotosException(String message) {
        super(message);
    }

    public static TencentUploadPhotosException createTencentUploadPhotosException(String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "TencentUploadPhotosException");
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("errorMsg", errorMsg);

        String message = GsonUtils.toJson(map);

        return new TencentUploadPhotosException(message);
    }

    @Override
    public int getErrorCode() {
        // TencentLiveUploadException returns the same two codes, so the code alone does not
        // separate the two cases.
        if (KLConfigs.isDebug()) {
            return 167062;
        } else {
            return 167064;
        }
    }
}
