package com.fendadex.common.http.okdownload;

import com.liulishuo.okdownload.SpeedCalculator;

/**
 * Download speed of the running task, measured by okdownload's {@link SpeedCalculator}.
 */
public class DownloadSpeed {

    private final SpeedCalculator calculator = new SpeedCalculator();

    /** Adds the bytes received since the last call. */
    public void downloading(long increaseBytes) {
        calculator.downloading(increaseBytes);
    }

    /** Bytes per second since the last read. */
    public long getInstantSpeed() {
        return calculator.getInstantBytesPerSecondAndFlush();
    }

    /** The current speed as text, e.g. "1.2 MB/s". */
    public String getSpeedText() {
        return calculator.speed();
    }

    public void reset() {
        calculator.reset();
    }
}
