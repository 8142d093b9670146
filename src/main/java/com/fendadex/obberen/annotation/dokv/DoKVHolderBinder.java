/*
 * Keeps one lazily created, process-wide instance; the static setHolder creates it when needed and
 * stores the given IDoKVHolder on it, replacing any earlier one.
 */
package com.fendadex.obberen.annotation.dokv;

public class DoKVHolderBinder {
    private static DoKVHolderBinder instance;
    private IDoKVHolder holder;

    private DoKVHolderBinder(){}

    public static DoKVHolderBinder getInstance() {
        if (instance == null) {
            instance = new DoKVHolderBinder();
        }

        return instance;
    }

    public static void setHolder(IDoKVHolder holder) {
        getInstance().holder = holder;
    }
}
