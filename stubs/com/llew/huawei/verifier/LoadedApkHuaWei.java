// Stand-in for llew's Huawei broadcast-limit fix (not on Maven Central). On a device that is not a
// Huawei/Honor one there is nothing to patch, which is the library's behaviour too; on a Huawei device
// this stand-in does not patch the system's receiver whitelist either.
package com.llew.huawei.verifier;

import android.app.Application;
import android.os.Build;

public final class LoadedApkHuaWei {
    public interface TooManyBroadcastCallback {
        void tooManyBroadcast(int registedCount, int totalCount);
    }

    public static void hookHuaWeiVerifier(Application application, TooManyBroadcastCallback callback) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (application == null || !(maker.contains("huawei") || maker.contains("honor"))) return;
        // Huawei: the receiver whitelist patch is not carried by this stand-in.
    }
}
