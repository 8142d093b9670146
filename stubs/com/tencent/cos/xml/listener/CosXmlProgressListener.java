// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): bytes sent so far of the total.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
