/*
 * Finds a folder that holds device images by querying the MediaStore images table for a file path
 * and returning the parent directory of that path. queryDataColumn does the cursor work and
 * reports any failure as null, and getImageFolderPath turns every unusable outcome into an empty
 * string.
 */
package com.fendadex.obberen.pad.helper2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.blankj.utilcode.util.StringUtils;

import java.io.File;

public class MediaPathUtils {
    /**
     * Reads only the DATA column of the first row. Resolver exceptions, such as those caused by a
     * missing permission, are swallowed and reported as null, and the cursor is closed on every
     * path.
     */
    private static String queryDataColumn(Context context, Uri data, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(data, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static String getImageFolderPath(Context context) {
        String docId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // No sort order is passed, so the row used is whichever one the provider returns
            // first.
            docId = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, null);
            if (!StringUtils.isEmpty(docId)) {
                // getParent strips the file name, so a path to an image inside a camera folder
                // yields that camera folder.
                String absolutePath = new File(docId).getParent();
                if (!StringUtils.isEmpty(docId)) {
                    File file = new File(absolutePath);
                    // The folder is returned only if it still exists as a directory; otherwise the
                    // caller gets an empty string.
                    if (file.exists() && file.isDirectory()) {
                        return file.getAbsolutePath();
                    }
                }
            }
        }
        return "";
    }
}
