package com.fendadex.obberen.pad.ui.laya2;

/**
 * The mediator of one LayaVase (see LayaVase.getHelper): holds the page it stands for.
 */
public class LayaVaseHelper {

    private final LayaVase vase;

    public LayaVaseHelper(LayaVase vase) {
        this.vase = vase;
    }

    public LayaVase getVase() {
        return vase;
    }
}
