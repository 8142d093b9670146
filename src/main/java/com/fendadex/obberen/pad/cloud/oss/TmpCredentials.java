/*
 * Wraps fixed temporary COS credentials in the SDK's lifecycle provider. All five values are
 * final, so every fetch builds equal credentials; new keys need a new instance.
 */
package com.fendadex.obberen.pad.cloud.oss;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

/**
 * 临时密钥: the STS credentials (id, key, session token, validity in seconds) the server gave,
 * handed to the COS service.
 */
class TmpCredentials extends BasicLifecycleCredentialProvider {

    private final String tmpSecretId;
    private final String tmpSecretKey;
    private final String sessionToken;
    private final long startTime;
    private final long expiredTime;

    TmpCredentials(String tmpSecretId, String tmpSecretKey, String sessionToken, long startTime, long expiredTime) {
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.sessionToken = sessionToken;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    @Override
    protected QCloudCredentials fetchNewCredentials() {
        // Called by the base provider whenever it needs credentials; it builds a fresh
        // SessionQCloudCredentials from the stored id, key, token, start and expiry each time.
        return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
    }
}
