/*
 * Base64-encodes an id's UTF-8 bytes through EncodeUtils without line breaks, and passes null
 * through unchanged.
 */
package com.fendadex.common.util;

import com.blankj.utilcode.util.EncodeUtils;

import java.nio.charset.StandardCharsets;

/**
 * 请求里编码发送的用户 id: UTF-8 字节的 Base64 (无换行)
 */
public class IdEncoder {

    public static String encode(String id) {
        if (id == null) {
            return null;
        }
        return EncodeUtils.base64Encode2String(id.getBytes(StandardCharsets.UTF_8));
    }
}
