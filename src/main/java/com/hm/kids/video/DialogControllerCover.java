package com.hm.kids.video;

import android.content.Context;

/**
 * The controls of the float (dialog) video, the same as the full player's.
 */
public class DialogControllerCover extends ControllerCover {

    public DialogControllerCover(Context context) {
        super(context);
    }
}
