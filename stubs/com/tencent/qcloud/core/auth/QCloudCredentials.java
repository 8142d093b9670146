// Stand-in for Tencent Cloud core auth (part of the COS SDK, not on Maven Central): a set of credentials.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
    String getSecretId();
}
