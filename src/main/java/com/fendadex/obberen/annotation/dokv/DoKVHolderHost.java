/*
 * Lazily created process-wide singleton that carries one IDoKVHolder: the static setHolder stores
 * it and replaces any earlier one, and getHolder returns it, or null until setHolder has run.
 */
package com.fendadex.obberen.annotation.dokv;

public class DoKVHolderHost {

    private static DoKVHolderHost instance;
    private IDoKVHolder holder;

    private DoKVHolderHost(){}

    public static DoKVHolderHost getInstance() {
        if (instance == null) {
            instance = new DoKVHolderHost();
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
