// Stand-in for the Aliyun SLS Android producer (not on Maven Central), a plain stand-in: hears the result of each send.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String errorMessage, String requestId, int logCount, int logBytes);
}
