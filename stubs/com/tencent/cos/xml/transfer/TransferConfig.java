// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): multipart thresholds and part sizes (kept; the stand-in
// uploads in one request).
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public final long divisionForCopy, sliceSizeForCopy, divisionForUpload, sliceSizeForUpload;

    private TransferConfig(Builder b) {
        divisionForCopy = b.divisionForCopy;
        sliceSizeForCopy = b.sliceSizeForCopy;
        divisionForUpload = b.divisionForUpload;
        sliceSizeForUpload = b.sliceSizeForUpload;
    }

    public static class Builder {
        private long divisionForCopy = 5L << 20, sliceSizeForCopy = 5L << 20, divisionForUpload = 2L << 20, sliceSizeForUpload = 1L << 20;

        public Builder setDividsionForCopy(long v) { divisionForCopy = v; return this; }
        public Builder setSliceSizeForCopy(long v) { sliceSizeForCopy = v; return this; }
        public Builder setDivisionForUpload(long v) { divisionForUpload = v; return this; }
        public Builder setSliceSizeForUpload(long v) { sliceSizeForUpload = v; return this; }
        public TransferConfig build() { return new TransferConfig(this); }
    }
}
