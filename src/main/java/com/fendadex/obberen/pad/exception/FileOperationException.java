/*
 * Creates checked exceptions for file work through two factories that differ only in whether a
 * message entry is added; both serialize their map to JSON as the exception message.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;

import java.util.Map;

public class FileOperationException extends Exception {

    public FileOperationException(String message) {
        super(message);
    }

    public static FileOperationException createFilePathException(String cid, String filePath) {
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("date", DateUtils.getNowString());
        map.put("filePath", filePath);

        String message = GsonUtils.toJson(map);

        return new FileOperationException(message);
    }

    /**
     * Uses the same keys as createFilePathException plus "message", so readers of the JSON can
     * tell the two cases apart by that key.
     */
    public static FileOperationException createFileMessageException(String cid, String filePath, String msg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("date", DateUtils.getNowString());
        map.put("filePath", filePath);
        map.put("message", msg);

        String message = GsonUtils.toJson(map);

        return new FileOperationException(message);
    }
}
