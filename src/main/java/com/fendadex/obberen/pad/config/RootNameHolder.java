/*
 * Keeps one static root name string, empty until setRootName replaces it.
 */
package com.fendadex.obberen.pad.config;

public class RootNameHolder {
    private static String rootName = "";

    public static void setRootName(String rootName) {
        RootNameHolder.rootName = rootName;
    }

    public static String getRootName() {
        return rootName;
    }
}
