// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): hears a transfer change state.
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
