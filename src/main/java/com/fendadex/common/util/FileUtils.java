/*
 * Creates directories and files on demand and reports success as a boolean instead of throwing.
 * createOrExistsFile calls createFileDir so the parent folders exist before the file itself is
 * made.
 */
package com.fendadex.common.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件与目录的创建
 */
public class FileUtils {

    /** 目录存在或创建成功时为 true */
    public static boolean prepareDir(String dirPath) {
        File dir = new File(dirPath);
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 确保文件的上级目录存在 */
    public static boolean createFileDir(String filePath) {
        File parent = new File(filePath).getParentFile();
        // A bare file name has no parent, so there is nothing to create.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    /** 文件已存在, 或连同上级目录创建成功时为 true */
    public static boolean createOrExistsFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // An existing path that is a directory counts as failure.
            return file.isFile();
        }
        if (!createFileDir(filePath)) {
            return false;
        }
        try {
            // createNewFile returns false if the file appeared in the meantime.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
