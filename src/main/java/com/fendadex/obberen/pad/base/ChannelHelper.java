/*
 * Chooses the channel id string from three inputs: whether the alternate package flag is set,
 * whether the build is debug, and whether the device is a pad. It also holds two static lookup
 * tables that map one channel code to another.
 */
package com.fendadex.obberen.pad.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.util.HashMap;
import java.util.Map;

public class ChannelHelper {

    /**
     * Maps a channel code to another code. Some keys map to themselves, such as "16096", and keys
     * not listed give null from get.
     */
    private static Map<String, String> channelAliases = new HashMap<String, String>() {
        {
            put("16096", "16096");
            put("16097", "16133");
            put("16098", "16134");
            put("16100", "16135");
            put("16101", "16136");
            put("16137", "16104");
            put("16138", "16105");
            put("20321", "20321");
            put("20322", "20322");
            put("25243", "25243");
        }
    };

    /**
     * Keys "16108" and "25243" share the value "21032", so a value does not lead back to a single
     * key.
     */
    private static Map<String, String> payChannels = new HashMap<String, String>() {
        {
            put("16096", "21011");
            put("16133", "21018");
            put("16134", "21019");
            put("16102", "21015");
            put("16103", "21016");
            put("16104", "21017");

            put("16099", "21020");
            put("16105", "21023");
            put("16106", "21024");
            put("16107", "21025");

            put("16135", "21026");
            put("16136", "21027");

            put("20321", "21030");
            put("20322", "21031");

            put("16108", "21032");
            put("25243", "21032");
        }
    };

    /**
     * The debug flag only matters for the alternate package. For example, an alternate release
     * build on a phone gives "467736", and a standard build on a pad gives "467613" whatever the
     * debug flag says.
     */
    public static String getChannelId(@NonNull Context context) {
        if (AppConfigHolder.isAlternatePackage()){
            if (KLConfigs.isDebug()){
                if (DeviceUtils2.isPadDevice(context)){
                    return "205589";
                }
                return "205588";
            }else {
                if (DeviceUtils2.isPadDevice(context)){
                    return "467737";
                }
                return "467736";
            }

        }


        if (DeviceUtils2.isPadDevice(context)) {
            return "467613";
        }
        return "467615";
    }

    /**
     * True only when the id from getChannelId equals "465626".
     */
    public static boolean isCertainChannel(@NonNull Context context) {
        return "465626".equals(getChannelId(context));
    }

}
