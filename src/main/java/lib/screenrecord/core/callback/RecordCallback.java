package lib.screenrecord.core.callback;

import java.io.File;

/**
 * Events of one screen recording; override the ones needed.
 */
public abstract class RecordCallback {

    public void onStart() {
    }

    public void onFail() {
    }

    /** The recording is finished and saved in the file. */
    public void onComplete(File file) {
    }
}
