// Stand-in for Agora RTC 3.x (not on Maven Central): result of a video snapshot.
package io.agora.rtc;

public interface ISnapshotCallback {
    void onSnapshotTaken(String filePath, int errorCode);
}
