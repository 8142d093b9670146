package com.fendadex.obberen.pad.ui.view.anim;

/**
 * Marker for an animated element driven by an elapsed time of type V.
 */
public interface Tickable<V> {
}
