// Stand-in for Matisse (com.zhihu.matisse, not on Maven Central): the picker settings; forResult opens the system image picker
// (ACTION_GET_CONTENT, several images when more than one may be chosen).
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private boolean countable, capture;
    private int maxSelectable = 1, orientation = -1;
    private float thumbnailScale = 0.5f;
    private CaptureStrategy captureStrategy;
    private ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) { this.countable = countable; return this; }
    /**
     * Matisse throws on a value below one; this stub raises it to one instead.
     */
    public SelectionCreator maxSelectable(int max) { this.maxSelectable = Math.max(1, max); return this; }
    public SelectionCreator capture(boolean capture) { this.capture = capture; return this; }
    public SelectionCreator captureStrategy(CaptureStrategy strategy) { this.captureStrategy = strategy; return this; }
    public SelectionCreator restrictOrientation(int orientation) { this.orientation = orientation; return this; }
    public SelectionCreator thumbnailScale(float scale) { this.thumbnailScale = scale; return this; }
    public SelectionCreator imageEngine(ImageEngine engine) { this.imageEngine = engine; return this; }

    /**
     * Opens the system picker rather than Matisse's own screen, so countable, capture,
     * orientation, thumbnail scale and image engine are kept but never used.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType t : mimeTypes) types[i++] = t.toString();
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Fragment fragment = matisse.getFragment();
        Activity activity = matisse.getActivity();
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else if (activity != null) activity.startActivityForResult(intent, requestCode);
    }
}
