// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): a failure on the client side (file, network).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @Override public String toString() { return "CosXmlClientException{errorCode=" + errorCode + ", message=" + getMessage() + "}"; }
}
