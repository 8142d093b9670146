package com.hm.kids.video;

import android.content.Context;

/**
 * The end-of-video cover of the float (dialog) video, the same as the full player's.
 */
public class DialogCompleteCover extends CompleteCover {

    public DialogCompleteCover(Context context) {
        super(context);
    }
}
