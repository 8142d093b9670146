/*
 * Process-wide singleton, created on first getInstance call, holding a single IDoKVHolder;
 * setHolder overwrites it and getHolder returns the current value, null before any setHolder call.
 */
package com.fendadex.obberen.annotation.dokv;

public class DoKVHolderLocator {

    private static DoKVHolderLocator instance;
    private IDoKVHolder holder;

    private DoKVHolderLocator(){}

    public static DoKVHolderLocator getInstance() {
        if (instance == null) {
            instance = new DoKVHolderLocator();
        }

        return instance;
    }

    public static void setHolder(IDoKVHolder holder) {
        getInstance().holder = holder;
    }

    public IDoKVHolder getHolder() {
        return holder;
    }
}
