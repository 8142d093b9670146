package com.fendadex.obberen.pad.helper.bugly.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;

import java.util.Map;

/**
 * Reported when the server could not be told a courseware upload's status.
 */
public class UploadStatusException extends Exception {

    public UploadStatusException(String message) {
        super(message);
    }

    /** Builds, does not throw; the message is JSON of the channel, the user and the file. */
    public static UploadStatusException createUploadStatusException(String cid, String uid, int fileId) {
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("date", DateUtils.getNowString());
        map.put("uid", uid);
        map.put("fileId", String.valueOf(fileId));
        return new UploadStatusException(GsonUtils.toJson(map));
    }
}
