/*
 * Works out a file's extension and MIME type from a path string, and reads a text asset bundled
 * with the app. getMimeType builds on getFileExtension, so both share the same extension rules.
 */
package com.fendadex.obberen.pad.helper2;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileTypeUtils {

    /**
     * Asks MimeTypeMap first and falls back to manual parsing only when that gives an empty
     * result. In the fallback, the dot must come after the last path separator: "a.b/file" has its
     * dot at 1 and its separator at 3, so no extension is taken. When neither way finds one, the
     * MimeTypeMap value is returned unchanged.
     */
    public static String getFileExtension(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // Fall back to the text after the last dot of the file name.
        if (TextUtils.isEmpty(extension)) {
            int lastDotPosition = path.lastIndexOf('.');
            int lastSeparatorPosition = path.lastIndexOf(File.separator);
            if (lastDotPosition != -1 && lastSeparatorPosition < lastDotPosition) {
                extension = path.substring(lastDotPosition + 1);
            }
        }
        return extension;
    }

    /**
     * Lines are joined with no separator between them, so the line breaks are lost. On an
     * IOException the stack trace is printed and the text read so far is returned, which may be an
     * empty string.
     */
    public static String readAsset(Context context, String path) {
        StringBuilder content = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            try (InputStream is = am.open(path);
                 BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = br.readLine()) != null) {
                    content.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    public static String getMimeType(String path) {
        String extension = getFileExtension(path);
        // The extension is looked up without changing its case.
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }
}
