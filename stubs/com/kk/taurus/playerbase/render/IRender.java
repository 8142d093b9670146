// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): the view the picture is drawn in.
package com.kk.taurus.playerbase.render;

import android.view.View;

public interface IRender {
    View getRenderView();
}
