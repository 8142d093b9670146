package com.fendadex.obberen.pad.ui.laya2;

/**
 * Works out the Laya view style of a page that sets none itself: a full-screen page gets square
 * corners; for any other page it returns null, so the container applies its default.
 */
final class LayaTracer {

    private LayaTracer() {
    }

    static LayaVase.LayaStyle styleOf(LayaVase vase) {
        if (vase.isFullScreen()) {
            return new LayaVase.LayaStyle.Builder().setRadius(0).build();
        }
        return null;
    }
}
