/*
 * Detects whether the device's primary CPU ABI is x86 by reading ro.product.cpu.abi. It reads the
 * property either by reflection on android.os.SystemProperties or by running getprop, and caches
 * each answer in static fields for the life of the process.
 */
package com.fendadex.obberen.pad.helper2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class CpuAbiUtil {
    private static boolean abiChecked = false;
    private static boolean x86Detected = false;

    /**
     * Only the first call reads the property; later calls return the cached result. Any ABI
     * containing x86, such as x86_64, counts.
     */
    public static boolean isX86() {
        if (abiChecked)
            return x86Detected;
        String abi = getSystemProperty("ro.product.cpu.abi", "arm");
        boolean isX86 = abi.contains("x86");
        abiChecked = true;
        x86Detected = isX86;
        return isX86;
    }

    private static String getSystemProperty(String key, String defaultValue) {
        // If reflection throws, the default is returned. On success, the property value replaces
        // it, and that value is an empty string when the property is unset.
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(clazz, key, "");
        } catch (Exception e) {
        }
        return value;
    }

    private static String cpuAbiName = null;

    public static boolean isX86ByShell() {
        // The shell result is stored as "x86" or "armeabi". An IOException counts as armeabi and
        // is cached as well.
        if (cpuAbiName == null) {
            try {
                Process p = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                try {
                    line = reader.readLine();
                } finally {
                    try {
                        reader.close();
                    } finally {
                        p.destroy();
                    }
                }
                if (line.contains("x86")) {
                    cpuAbiName = "x86";
                } else {
                    cpuAbiName = "armeabi";
                }
            } catch (IOException e) {
                e.printStackTrace();
                cpuAbiName = "armeabi";
            }
        }
        return "x86".equals(cpuAbiName);
    }

    public static boolean isArm() {
        // The device counts as ARM only when neither check finds x86. The getprop process runs
        // only if the reflection check returned false.
        return !isX86() && !isX86ByShell();
    }
}
