/*
 * Creates an exception for a failed md5 file download whose JSON message adds a downType entry to
 * the fields ZipDownLoadException records.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

/**
 * md5文件下载失败
 */
public class ZipMd5LoadException extends ErrorCodeException {
    public ZipMd5LoadException(String message) {
        super(message);
    }

    /**
     * Argument order is downUrl, md5, downType, errorMsg; swapping the string arguments compiles
     * but mislabels the JSON fields.
     */
    public static ZipMd5LoadException createZipMd5LoadException(String downUrl, String md5,String downType, String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "ZipMd5LoadException");
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("downUrl", downUrl);
        map.put("downType",downType);
        map.put("md5", md5);
        map.put("errorMsg", errorMsg);
        String message = GsonUtils.toJson(map);

        return new ZipMd5LoadException(message);
    }

    @Override
    public int getErrorCode() {
        // Returns the same code pair as ZipDownLoadException, OkDownLoadException and
        // AutoSizeFailedException.
        if (KLConfigs.isDebug()) {
            return 167053;
        } else {
            return 167054;
        }
    }
}
