/*
 * Lazily built single instance that stores one IDoKVHolder: the static setHolder replaces the
 * stored holder, and getHolder reads it back, giving null if setHolder was never called.
 */
package com.fendadex.obberen.annotation.dokv;

public class DoKVHolderRegistry {

    private static DoKVHolderRegistry instance;
    private IDoKVHolder holder;

    private DoKVHolderRegistry(){}

    public static DoKVHolderRegistry getInstance() {
        if (instance == null) {
            instance = new DoKVHolderRegistry();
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
