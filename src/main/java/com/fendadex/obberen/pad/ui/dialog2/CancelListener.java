/*
 * Declares a no-argument callback, onCancel, for implementers to receive.
 */
package com.fendadex.obberen.pad.ui.dialog2;

public interface CancelListener {
    void onCancel();
}
