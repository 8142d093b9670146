/*
 * Receives stage-tagged download errors with their URL, plus leveled log messages.
 */
package com.fendadex.common.download.callback;

import com.fendadex.common.download.ErrorStage;

public interface ErrorReporter {

    void onError(String tag, ErrorStage errorStage, String url, String errorMsg);

    void log(int LEVEL, Object... params);

}
