/*
 * Turns a base64 image string into a Bitmap and returns null if decoding throws.
 */
package com.fendadex.think.mainpage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64BitmapUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static Bitmap decodeBase64Image(String imageBase64Str) {
        // Stays null when any step throws, including a null input string.
        Bitmap bitmap = null;
        try {
            //将前面的 data:image/png;base64, 去掉
            imageBase64Str = imageBase64Str.replaceAll("data:image/png;base64,", "");
            // Drops everything up to the first comma, so any data-URI header is removed. With no
            // comma, indexOf gives -1 and the whole string is kept.
            imageBase64Str = imageBase64Str.substring(imageBase64Str.indexOf(',') + 1);
            //base64转图片（字节数组）
            byte[] bytes = Base64.decode(imageBase64Str, Base64.DEFAULT);
            //生成图片
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
