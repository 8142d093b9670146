/*
 * Receives the upload queue's outcome; RecordingChannel forwards it to finish.
 */
package com.fendadex.obberen.pad.recording;

interface ResultCallback {

    void onResult(boolean result);
}
