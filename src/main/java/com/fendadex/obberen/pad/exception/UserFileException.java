/*
 * Creates a checked exception whose JSON message records a cid, a uid, an int file id and a
 * creation date.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;

import java.util.Map;

public class UserFileException extends Exception {

    public UserFileException(String message) {
        super(message);
    }

    /**
     * Unlike the exceptions here that fetch the uid themselves, this one takes the uid from the
     * caller instead of the login service.
     */
    public static UserFileException createUserFileException(String cid, String uid, int fileId) {
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("date", DateUtils.getNowString());
        map.put("uid", uid);
        map.put("fileId", String.valueOf(fileId));

        String message = GsonUtils.toJson(map);

        return new UserFileException(message);
    }

}
