// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): a transfer with its progress, result and state listeners.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;

/**
 * This stub has no pause, resume or cancel methods, which the SDK's COSXMLTask provides.
 */
public abstract class COSXMLTask {
    protected volatile CosXmlProgressListener progressListener;
    protected volatile CosXmlResultListener resultListener;
    protected volatile TransferStateListener stateListener;
    protected volatile TransferState state = TransferState.WAITING;

    public void setCosXmlProgressListener(CosXmlProgressListener l) { progressListener = l; }
    public void setCosXmlResultListener(CosXmlResultListener l) { resultListener = l; }
    public void setTransferStateListener(TransferStateListener l) { stateListener = l; }
    public TransferState getTaskState() { return state; }

    protected void updateState(TransferState newState) {
        state = newState;
        TransferStateListener l = stateListener;
        if (l != null) l.onStateChanged(newState);
    }
}
