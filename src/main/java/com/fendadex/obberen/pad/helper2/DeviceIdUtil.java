/*
 * Provides a device identifier that stays the same across app runs. A random UUID is written once
 * to a hidden file, in external storage when storage permission allows and in the app's internal
 * files directory otherwise, and read back on later runs. Once found or written, the id stays in
 * cachedId and deviceId, so later calls skip the file. When there is no context or directory, or
 * the file cannot be read or written, the Android ID is returned instead.
 */
package com.fendadex.obberen.pad.helper2;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdUtil {
    /**
     * Result of getDeviceId, reused for the life of the process once it is non-empty.
     */
    private static String deviceId;

    private static boolean containsSpecialCharacters(String str) {
        int ln = str.length();
        for (int i = 0; i < ln; i++) {
            char c = str.charAt(i);
            // Flags control characters other than tab (0x00 to 0x1F except 0x09) and everything
            // from 0x7F up, so DEL and any non-ASCII character such as é count as special.
            if ((c <= 0x1F && c != 0x9) || c >= 0x7F) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static String writeDeviceInfoToLocalFile(File file) {

        int i = 0;
        String uuid = "";
        // Up to three UUIDs are tried. i reaches 3 only when all three were rejected.
        for (i = 0; i < 3; i++) {
            uuid = UUID.randomUUID().toString();
            if (!containsSpecialCharacters(uuid)) {
                break;
            }
        }
        // 三次生成的 UUID 都含非法字符时放弃
        if (i >= 3) {
            uuid = null;
        }
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fileOutputStream = null;

        try {
            // Any existing file is overwritten. If the file cannot be opened, null is returned and
            // getOnlyID falls back to the Android ID.
            fileOutputStream = new FileOutputStream(file);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
        } catch (UnsupportedEncodingException | FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            outputStreamWriter.write(uuid);
            outputStreamWriter.flush();
            // Closing the writer also closes the underlying stream; the id is returned only after
            // the write and close succeed.
            outputStreamWriter.close();
            return uuid;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                fileOutputStream.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getOnlyID(context);
            // An id with special characters is replaced by a random UUID. That UUID is kept only
            // in deviceId and never written to the file, so it differs on each process start.
            if (containsSpecialCharacters(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
        }
        return deviceId;
    }

    /**
     * Id read from or written to the file. It is volatile so that the double-checked locking below
     * sees a value set by another thread.
     */
    private static volatile String cachedId;

    @Nullable
    private static String readFileContentToString(File file) {
        try {
            FileReader fileReader = new FileReader(file);
            StringBuilder buffer = new StringBuilder();
            // Reads in 100-char chunks until read returns -1. An empty file yields an empty
            // string, and any exception yields null.
            char[] arr = new char[100];
            int len = 0;
            while ((len = fileReader.read(arr)) > 0) {
                buffer.append(arr, 0, len);
            }
            fileReader.close();
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With no context, or no usable directory, returns DeviceUtils.getAndroidID() without caching it.
     */
    private static String getOnlyID(Context context) {
        if (context == null) {
            return DeviceUtils.getAndroidID();
        }
        if (StringUtils.isEmpty(cachedId)) {
            // 如果缓存的id为空, 就读取文件id
            String dir = null;
            // From API level R onward, external storage needs MANAGE_EXTERNAL_STORAGE; earlier
            // levels check WRITE_EXTERNAL_STORAGE. Without the permission, a file in the internal
            // app files path is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (XXPermissions.isGranted(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    dir = PathUtils.getInternalAppFilesPath();
                }
            } else {
                if (XXPermissions.isGranted(context, Permission.WRITE_EXTERNAL_STORAGE)) {
                    // 有权限，直接读sd卡的文件
                    dir = Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    // 没有权限，读app目录
                    dir = PathUtils.getInternalAppFilesPath();
                }
            }
            if (StringUtils.isEmpty(dir)) {
                return DeviceUtils.getAndroidID();
            }

            // Checked again inside the lock so that two threads which both saw an empty cachedId
            // do not each create the file.
            if (StringUtils.isEmpty(cachedId)) {
                synchronized (DeviceIdUtil.class) {
                    if (StringUtils.isEmpty(cachedId)) {
                        File dirFile = new File(dir);
                        File devidFile = new File(dirFile, ".tobindevid.conf");

                        // An existing but empty or unreadable file is neither regenerated nor
                        // cached, and DeviceUtils.getAndroidID() is returned instead.
                        if (dirFile.exists() && devidFile.exists()) {
                            // 直接读取文件,填充cachedId
                            String id = readFileContentToString(devidFile);
                            if (!StringUtils.isEmpty(id)) {
                                return cachedId = id;
                            }
                            return DeviceUtils.getAndroidID();
                        }
                        // 文件不存在,重新生成文件id,填充cachedId
                        String id = writeDeviceInfoToLocalFile(devidFile);
                        // When the directory or file is missing, a new UUID is written and cached.
                        // If writing fails, the Android ID is returned and the next call tries
                        // again.
                        if (!StringUtils.isEmpty(id)) {
                            return cachedId = id;
                        }
                        return DeviceUtils.getAndroidID();
                    }
                }
            }
        }
        return cachedId;
    }
}
