package com.fendadex.obberen.pad.bean.mate;

/**
 * Result of a screen capture: success and the file.
 */
public class CaptureScreenData {
    private boolean result;
    private String filePath;

    public boolean isResult() {
        return result;
    }

    public String getFilePath() {
        return filePath;
    }
}
