// Stand-in for the ByteDance CV effect SDK's render helper (vendor, no Maven), a plain stand-in: it
// keeps the switches and callbacks, but there is no detector, so no frame is analysed and no result
// is delivered.
package com.bytedance.labcv.demo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EffectRenderHelper {
    public interface ResultCallback<T> {
        void doResult(T result, int index, Map map);
    }

    private final Context context;
    private final List<ResultCallback<?>> callbacks = new ArrayList<>();
    private boolean inited, faceDetectOn, faceExtraOn, faceAttrOn;

    public EffectRenderHelper(Context context) { this.context = context; }

    public int initSDKModules() { inited = true; return 0; }

    public void destroySDKModules() { inited = false; callbacks.clear(); }

    public void addResultCallback(ResultCallback<?> callback) { if (callback != null) callbacks.add(callback); }

    public void setFaceDetectOn(boolean on) { faceDetectOn = on; }
    public void setFaceExtraOn(boolean on) { faceExtraOn = on; }
    public void setFaceAttriOn(boolean on) { faceAttrOn = on; }
    public boolean isFaceAttrOn() { return faceAttrOn; }
}
