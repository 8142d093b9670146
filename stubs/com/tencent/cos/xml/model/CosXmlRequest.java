// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): the request: bucket and object key.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
    public final String bucket, cosPath;
    private String requestURL;

    public CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getRequestURL() { return requestURL; }
    public void setRequestURL(String requestURL) { this.requestURL = requestURL; }
}
