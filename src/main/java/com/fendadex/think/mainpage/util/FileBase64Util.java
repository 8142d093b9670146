/*
 * Reads a whole file and returns its bytes as one base64 string, or null on an empty path or any
 * error.
 */
package com.fendadex.think.mainpage.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;

public final class FileBase64Util {


    public static String encodeFileToBase64(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        FileInputStream inputFile = null;
        String base64Str = null;
        try {
            inputFile = new FileInputStream(filePath);
            // The buffer is sized by available() and filled by one read call.
            byte[] buffer = new byte[inputFile.available()];
            inputFile.read(buffer);
            // NO_WRAP gives a single line with no line breaks.
            base64Str = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading failed.
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64Str;
    }
}
