/*
 * Computes MD5 digests as lowercase hex. getFileMd5 streams a file through the digest in 8 KB
 * chunks and turns any read failure into null. md5 hashes a string's UTF-8 bytes. Both share one
 * hex encoder.
 */
package com.fendadex.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件/字符串的 MD5 (小写十六进制); 文件读不到时为 null
 */
public class FileMd5 {

    public static String getFileMd5(File file) {
        // Null, a missing path and a directory all return null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // Only the len bytes actually read are fed to the digest, because the last chunk is
            // usually shorter than the buffer.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** 字符串 (UTF-8) 的 MD5 */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text fails here with NullPointerException instead of returning null like the
            // file variant.
            return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two digits, high nibble first, and masking with 0xF drops sign
            // extension; byte -1 gives "ff" and 0x0A gives "0a", so leading zeros are kept and an
            // MD5 result is always 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
