// Stand-in for Agora RTC 3.x (not on Maven Central): the engine's GL render view, here a plain
// SurfaceView; GL rendering is reported as unsupported so callers take their SurfaceView path.
package io.agora.rtc.video;

import android.content.Context;
import android.view.SurfaceView;

public class ViEAndroidGLES20 extends SurfaceView {

    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    public static boolean IsSupported(Context context) {
        return false;
    }
}
