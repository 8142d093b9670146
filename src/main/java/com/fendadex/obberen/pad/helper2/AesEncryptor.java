/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the result as single-line
 * Base64. The key is either passed in or cut once from the app config's key text and cached in a
 * static field. encryptWithConfigKey loads that key and hands off to encryptWithKey, which turns
 * both texts into UTF-8 bytes and goes through the shared cipher routine. Any cipher failure is
 * printed and turns into null.
 */
package com.fendadex.obberen.pad.helper2;

import android.util.Base64;

import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.AppConfigReader;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密的简单实现
 */
public class AesEncryptor {

    /**
     * Holds the config-derived key after its first successful load. It stays null, and the config
     * is read again on the next call, while no usable key has been found.
     */
    private static String cachedKey;

    /**
     * cipherState is a Cipher mode such as ENCRYPT_MODE. The IV is rebuilt from the same constant
     * text on every call, so a given key and input always give the same output. A key length AES
     * rejects, or any other cipher error, is caught here and yields null.
     */
    private static byte[] aesCipher(byte[] data, byte[] key, int cipherState) {
        try {
            SecretKeySpec skey = new SecretKeySpec(key, "AES");
            String ivv = "A-16-Byte-String";
            byte[] iv = ivv.getBytes("UTF-8");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(cipherState, skey, ivParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] encryptBytes(byte[] data, byte[] key) {
        return aesCipher(data, key, Cipher.ENCRYPT_MODE);
    }

    public static String encryptWithConfigKey(String appId) {
        String key = loadConfigKey();
        if (key == null) {
            return null;
        }
        return encryptWithKey(appId, key);
    }

    public static String encryptWithKey(String data, String key) {
        try {
            return Base64.encodeToString(encryptBytes(data.getBytes("UTF-8"), key.getBytes("UTF-8")),
                Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String loadConfigKey() {
        if (cachedKey == null) {
            AppConfigBean.ObbeRen obbeRenConfig = AppConfigReader.getObbeRenConfig();

            if (obbeRenConfig != null) {
                // The key is cut only when the text reaches end. For example, a 40-character key
                // with start 8 and end 24 gives a 16-character key.
                if (obbeRenConfig.getKey().length() >= obbeRenConfig.getEnd()) {
                    cachedKey = obbeRenConfig.getKey().substring(obbeRenConfig
                        .getStart(), obbeRenConfig.getEnd());
                }
            }
        }
        return cachedKey;
    }
}
