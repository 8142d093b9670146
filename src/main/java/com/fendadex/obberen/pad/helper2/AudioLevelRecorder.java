/*
 * Samples the microphone at 8000 Hz as 16-bit PCM from the default input channel, on a background
 * thread. It reports the loudness of each read, in decibels, to a listener about every 100 ms. A
 * volatile flag and the current AudioRecord, swapped under the class lock, together mark one
 * active session. start opens the recorder and launches the loop; stop only clears the flag, and
 * the loop then stops and releases the recorder itself.
 */
package com.fendadex.obberen.pad.helper2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.obberen.pad.function.log.LogUtil;

public final class AudioLevelRecorder {

    /**
     * This is the minimum buffer size the platform gives for this format. It also serves as the
     * sample count of the read buffer and of each read.
     */
    private static final int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat
        .CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

    private static volatile boolean recording = false;
    /**
     * Holds the recorder of the current session. The worker loop compares against it, so a loop
     * whose recorder has been replaced or cleared ends.
     */
    private static volatile AudioRecord audioRecord;

    public static boolean isRecording() {
        return recording;
    }

    public static void start(final VolumeListener listener) {
        if (recording) {
            return;
        }
        // 开始录制。保证录制之后，同一时间只会进行一次任务
        recording = true;
        try {

            final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                8000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            synchronized (AudioLevelRecorder.class) {
                audioRecord = record;
            }
            // Starting and reading happen off the caller's thread. This task uses and releases the
            // captured local record, not the field.
            ThreadUtils.getIoPool().execute(() -> {
                try {
                    record.startRecording();
                } catch (IllegalStateException e) {
                    LogUtil.logNativeError("AudioRecordUtils初始化异常", e);
                    record.release();
                    // State is cleared only if no newer session has replaced this recorder, so
                    // start can be called again after a failed start.
                    synchronized (AudioLevelRecorder.class) {
                        if (audioRecord == record) {
                            audioRecord = null;
                            recording = false;
                        }
                    }
                    return;
                }
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    LogUtil.logNativeInfo("麦克风开始录制");
                } else {
                    LogUtil.logNativeWarn("麦克风没有开始录制，被占用");
                }
                short[] buffer = new short[bufferSize];
                long s = 0;
                while (recording && audioRecord == record) {
                    s = 0;
                    // 从MIC来读取数据
                    int length = record.read(buffer, 0, bufferSize);
                    // 计算平方
                    for (int i = 0; i < length; i++) {
                        s += buffer[i] * buffer[i];
                    }

                    // Reads that deliver no samples, including negative error codes from read,
                    // report nothing and leave the summing loop empty.
                    if (length > 0) {
                        // The value is the decibels of the mean squared sample. If every sample is
                        // 100, s/length is 10000 and f is 40. An all-zero buffer gives log10(0),
                        // so f is negative infinity.
                        double f = 10 * Math.log10(s / (double) length);
                        if (listener != null) {
                            listener.onVolumeChanged(f);
                        }
                        Log.d(AudioLevelRecorder.class.getSimpleName(), "分贝值:" + f);
                    }
                    try {
                        // The loop pauses 100 ms between reads, so it reports at most about ten
                        // levels per second. An interrupt is printed and the loop goes on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This is reached once stop clears the flag or another session replaces the
                // recorder. The recorder is stopped and released here, not in stop().
                record.stop();
                record.release();
                synchronized (AudioLevelRecorder.class) {
                    if (audioRecord == record) {
                        audioRecord = null;
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            // 初始化AudioRecord失败，抛出异常，将recording赋值为false
            LogUtil.logNativeError("AudioRecordUtils初始化异常", e);
            recording = false;
        }
    }

    public static void stop() {
        // Only clears the flag. The microphone stays held until the worker finishes its current
        // read and sleep and releases the recorder.
        recording = false;
    }

    public interface VolumeListener {
        void onVolumeChanged(double signalEMA);
    }

}
