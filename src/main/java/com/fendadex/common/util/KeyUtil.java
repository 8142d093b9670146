/*
 * Maps any text to an uppercase MD5 hex key through EncryptUtils; null is hashed as the empty
 * string, so null and "" share one key.
 */
package com.fendadex.common.util;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * 本地存储用的键: 取内容的 MD5 (大写十六进制), 同一内容总是同一个键
 */
public class KeyUtil {

    public static String toKey(String content) {
        return EncryptUtils.encryptMD5ToString(content == null ? "" : content);
    }
}
