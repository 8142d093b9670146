// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): the answer: HTTP status, the object's URL and ETag.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;

    public String printResult() { return httpCode + " " + httpMessage + "\n" + accessUrl; }
}
