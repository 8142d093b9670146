// Stand-in for AndroidAutoSize (me.jessyan:autosize, not on Maven Central): holds the screen size
// that AutoSizeCompat adapts the density to, and the adapt listener.
package me.jessyan.autosize;

public class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private int screenWidth, screenHeight;
    private onAdaptListener onAdaptListener;

    public static AutoSizeConfig getInstance() { return INSTANCE; }

    public AutoSizeConfig setScreenWidth(int w) { screenWidth = w; return this; }
    public AutoSizeConfig setScreenHeight(int h) { screenHeight = h; return this; }
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public AutoSizeConfig setOnAdaptListener(onAdaptListener l) { onAdaptListener = l; return this; }
    public onAdaptListener getOnAdaptListener() { return onAdaptListener; }
}
