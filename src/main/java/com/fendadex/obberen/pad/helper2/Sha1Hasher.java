/*
 * Computes the SHA-1 digest of a string and returns it as 40 lowercase hex characters.
 */
package com.fendadex.obberen.pad.helper2;

import java.security.MessageDigest;

public class Sha1Hasher {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
        "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 传入文本内容，返回 sha-1 串
     */
    public static String sha1(String strText, String charsetName) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA1");
            // A null or empty charset name falls back to the platform default encoding. An unknown
            // charset or algorithm surfaces as a RuntimeException.
            if (null == charsetName || "".equals(charsetName)) {
                messageDigest.update(strText.getBytes());
                return toHex(messageDigest.digest());
            }
            return toHex(messageDigest.digest(strText.getBytes(charsetName)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 字节数组转换为16进制字符串
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Java bytes are signed, so negatives are first shifted into 0..255. For example, -1
            // becomes 255, which splits into digits 15 and 15 and gives ff, while 10 gives 0a.
            int val = aByte;
            if (val < 0) {
                val += 256;
            }
            int d1 = val / 16;
            int d2 = val % 16;
            sb.append(HEX_DIGITS[d1]);
            sb.append(HEX_DIGITS[d2]);
        }
        return sb.toString();
    }
}
