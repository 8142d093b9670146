/*
 * Creates an exception whose JSON message holds a fixed name, the current user's id and the error
 * text; the uid is read from the login service at creation.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;

import java.util.Map;

public class UploadFilesException extends ErrorCodeException {

    public UploadFilesException(String message) {
        super(message);
    }

    public static UploadFilesException createUploadFilesException(String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "UploadFilesException");
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("errorMsg", errorMsg);

        String message = GsonUtils.toJson(map);

        return new UploadFilesException(message);
    }

    @Override
    public int getErrorCode() {
        // Unlike most codes in this package, this one does not depend on the debug flag.
        return 193896;
    }
}
