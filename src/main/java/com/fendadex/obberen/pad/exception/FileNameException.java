/*
 * Creates a checked exception whose message is JSON of the cid, a creation date, the file name and
 * an error text.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;

import java.util.Map;

public class FileNameException extends Exception {

    public FileNameException(String message) {
        super(message);
    }

    public static FileNameException createFileNameException(String cid, String fileName, String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("date", DateUtils.getNowString());
        map.put("fileName", fileName);
        map.put("errormsg", errorMsg);

        // GsonUtils turns the map into a single JSON string, which becomes the exception message.
        String message = GsonUtils.toJson(map);

        return new FileNameException(message);
    }

}
