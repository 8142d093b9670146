package com.fendadex.obberen.pad.helper2;

import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.ui.laya2.LayaVase;

/**
 * Checks on the pages of the container's stack (fragments or Laya vases).
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** No page is shown. */
    public static boolean isEmpty(Object fragment) {
        return fragment == null;
    }

    /** A Laya page is set and active. */
    public static boolean isAvailable(LayaVase vase) {
        return vase != null && vase.isActive();
    }

    /** The page is the app's root page, the bottom of the stack (KLConfigs' root fragment). */
    public static boolean isRootFragment(Object fragment) {
        return fragment != null && fragment.getClass() == KLConfigs.getRootFragmentClass();
    }

    /** The page shows no Laya card: it is no Laya page, or a full-screen one. */
    public static boolean shouldHideLaya(Object fragment) {
        return !(fragment instanceof LayaVase) || ((LayaVase) fragment).isFullScreen();
    }
}
