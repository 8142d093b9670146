/*
 * Creates an exception for a failed answer upload whose JSON message carries a fixed name, the
 * current user's id, the evaId and the error text, and whose code comes from the debug flag.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

public class HomeworkAnswerUploadException extends ErrorCodeException {
    public HomeworkAnswerUploadException(String message) {
        super(message);
    }

    public static HomeworkAnswerUploadException createHomeworkAnswerUploadException(int evaId, String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "HomeworkAnswerUploadException");
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("evaId", String.valueOf(evaId));
        map.put("errorMsg", errorMsg);
        String message = GsonUtils.toJson(map);

        return new HomeworkAnswerUploadException(message);
    }

    @Override
    public int getErrorCode() {
        // LiveAnswerUploadException returns this same pair of codes, so the code alone does not
        // tell the two apart.
        if (KLConfigs.isDebug()) {
            return 168378;
        } else {
            return 168377;
        }
    }
}
