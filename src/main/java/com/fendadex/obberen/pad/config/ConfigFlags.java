/*
 * Holds two integer flags and their bitwise OR, shared through an instance created on the first
 * getInstance call; with read 1 and write 2 the combined value is 1 | 2 = 3.
 */
package com.fendadex.obberen.pad.config;

public class ConfigFlags {
    private static ConfigFlags instance;
    private int readFlag;
    private int writeFlag;
    private int combinedFlags; // 组合标志

    public ConfigFlags() {
        readFlag = 1;
        writeFlag = 2;
        combinedFlags = readFlag | writeFlag;
    }

    public static ConfigFlags getInstance() {
        if (instance == null) {
            instance = new ConfigFlags();
        }
        return instance;
    }
    public int getCombinedFlags() {
        return combinedFlags;
    }

    public int getReadFlag() {
        return readFlag;
    }
}
