// Stand-in for Tencent Cloud core auth (part of the COS SDK, not on Maven Central): gives the credentials for a request.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    QCloudCredentials getCredentials() throws Exception;

    void refresh() throws Exception;
}
