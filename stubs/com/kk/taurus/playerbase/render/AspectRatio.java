// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): how the picture fits the view.
package com.kk.taurus.playerbase.render;

public enum AspectRatio {
    AspectRatio_MATCH_PARENT, AspectRatio_FILL_PARENT, AspectRatio_FIT_PARENT, AspectRatio_FILL_WIDTH
}
