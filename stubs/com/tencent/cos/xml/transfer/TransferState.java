// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): the states of a transfer.
package com.tencent.cos.xml.transfer;

public enum TransferState { WAITING, IN_PROGRESS, PAUSED, RESUMED_WAITING, COMPLETED, CANCELED, FAILED, UNKNOWN }
