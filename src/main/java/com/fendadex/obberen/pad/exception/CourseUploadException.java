/*
 * Creates a checked exception whose message is JSON holding the given cid, uid, course code and
 * error text, plus a date from DateUtils taken at creation.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.DateUtils;

import java.util.Map;

public class CourseUploadException extends Exception {

    public CourseUploadException(String message) {
        super(message);
    }

    /**
     * Callers get no error code from this type, since it extends Exception rather than
     * ErrorCodeException.
     */
    public static CourseUploadException createCourseUploadException(String cid, String uid, String courseCode,
                                                                    String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("cid", cid);
        map.put("uid", uid);
        map.put("courseCode", courseCode);
        map.put("date", DateUtils.getNowString());
        map.put("errormsg", errorMsg);

        String message = GsonUtils.toJson(map);

        return new CourseUploadException(message);
    }

}
