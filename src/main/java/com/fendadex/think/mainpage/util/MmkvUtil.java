/*
 * String get and put on the default MMKV instance; putString's second argument is the value
 * stored, and it returns encode's result.
 */
package com.fendadex.think.mainpage.util;

import com.tencent.mmkv.MMKV;

public class MmkvUtil {

    private static MMKV getDefaultMmkv(){
       return MMKV.defaultMMKV();
    }

    public static String getString(String key,String defValue){
        return getDefaultMmkv().decodeString(key,defValue);
    }

    public static boolean putString(String key,String defValue){
        return getDefaultMmkv().encode(key,defValue);
    }
}
