// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): a receiver with a view laid over the video; higher levels lie on top.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.view.View;

public abstract class BaseCover extends BaseReceiver {
    public static final int LEVEL_LOW = 0, LEVEL_MEDIUM = 32, LEVEL_HIGH = 64;
    private final View coverView;

    public BaseCover(Context context) {
        super(context);
        coverView = onCreateCoverView(context);
    }

    public abstract View onCreateCoverView(Context context);

    public View getView() { return coverView; }

    public <T extends View> T findViewById(int id) { return coverView.findViewById(id); }

    public void setCoverVisibility(int visibility) { coverView.setVisibility(visibility); }

    public int getCoverLevel() { return levelLow(0); }

    protected int levelLow(int priority) { return LEVEL_LOW + Math.max(0, Math.min(31, priority)); }
    protected int levelMedium(int priority) { return LEVEL_MEDIUM + Math.max(0, Math.min(31, priority)); }
    protected int levelHigh(int priority) { return LEVEL_HIGH + Math.max(0, Math.min(31, priority)); }

    protected void onCoverAttachedToWindow() { }
    protected void onCoverDetachedToWindow() { }

    /** Called by the video view when the cover's view is added to or removed from it. */
    public final void dispatchCoverAttached(boolean attached) {
        if (attached) onCoverAttachedToWindow(); else onCoverDetachedToWindow();
    }
}
