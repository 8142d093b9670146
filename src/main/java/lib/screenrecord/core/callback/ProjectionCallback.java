package lib.screenrecord.core.callback;

/**
 * Outcome of the screen-capture consent, and the end of the projection.
 */
public abstract class ProjectionCallback {

    public void onSuccess() {
    }

    public void onFail() {
    }

    public void onStop() {
    }
}
