/*
 * Creates a checked exception whose JSON message records the cid, a creation date, a status and a
 * file id.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;

import java.util.Map;

public class FileStatusException extends Exception {

    public FileStatusException(String message) {
        super(message);
    }

    public static FileStatusException createFileStatusException(String cid, int status, int fileId) {
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("date", DateUtils.getNowString());
        // The int fields are stored as text, so a status of 3 appears in the JSON as "3", not 3.
        map.put("status", String.valueOf(status));
        map.put("fileId", String.valueOf(fileId));

        String message = GsonUtils.toJson(map);

        return new FileStatusException(message);
    }

}
