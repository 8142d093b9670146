/*
 * Turns a stored video path into a relative path that starts with the file separator. It first
 * cuts everything up to and including a "/video/class/" or "/video/record/" segment, then keeps
 * either the file stem or the parent folder.
 */
package com.fendadex.obberen.pad.course;

import com.blankj.utilcode.util.StringUtils;

import java.io.File;

public class RecordPaths {

    public static String buildFilePath(String filePath, String splits) {
        // The marker is cut only when it starts after index 0; 13 and 14 are the lengths of the
        // two markers.
        if (!StringUtils.isEmpty(filePath) && filePath.indexOf("/video/class/") > 0) {
            filePath = filePath.substring(filePath.indexOf("/video/class/") + 13);
        }

        if (!StringUtils.isEmpty(filePath) && filePath.indexOf("/video/record/") > 0) {
            filePath = filePath.substring(filePath.indexOf("/video/record/") + 14);
        }

        String name;
        // Example: "u1/r2/x_y.mp4" with splits "y" keeps "u1/r2/x", one character short of the
        // split, and returns "/u1/r2/x". Without splits the extension is cut instead, so the path
        // then needs a dot.
        if (filePath.indexOf(splits) > 0) {
            name = filePath.substring(0, filePath.indexOf(splits) - 1);
        } else {
            name = filePath.substring(0, filePath.lastIndexOf("."));
        }
        return File.separator + name;
    }

    public static String getClassDirPath(String filePath) {
        if (!StringUtils.isEmpty(filePath) && filePath.indexOf("/video/class/") > 0) {
            filePath = filePath.substring(filePath.indexOf("/video/class/") + 13);
        }
        String name = filePath.substring(0, filePath.lastIndexOf(File.separator));
        return File.separator + name;
    }

    public static String getRecordDirPath(String filePath) {
        if (!StringUtils.isEmpty(filePath) && filePath.indexOf("/video/record/") > 0) {
            filePath = filePath.substring(filePath.indexOf("/video/record/") + 14);
        }
        String name = filePath.substring(0, filePath.lastIndexOf(File.separator));
        return File.separator + name;
    }
}
