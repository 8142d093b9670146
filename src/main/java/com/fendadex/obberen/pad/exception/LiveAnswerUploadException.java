/*
 * Creates an exception for a failed live answer upload; its JSON message holds a name entry, the
 * user id, the live id, a title and the error text.
 */
package com.fendadex.obberen.pad.exception;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.Map;

public class LiveAnswerUploadException extends ErrorCodeException {
    public LiveAnswerUploadException(String message) {
        super(message);
    }

    /**
     * The uid is read from the login service when this runs, so each exception records whoever is
     * logged in at that moment.
     */
    public static LiveAnswerUploadException createLiveAnswerUploadException(int liveId, String title, String errorMsg) {
        Map<String, String> map = new ArrayMap<>();
        map.put("name", "HomeworkAnswerUploadException");
        map.put("userId", "" + RouterServices.getLoginService().getUid());
        map.put("liveId", String.valueOf(liveId));
        map.put("title", title);
        map.put("errorMsg", errorMsg);
        String message = GsonUtils.toJson(map);

        return new LiveAnswerUploadException(message);
    }

    @Override
    public int getErrorCode() {
        if (KLConfigs.isDebug()) {
            return 168378;
        } else {
            return 168377;
        }
    }
}
