// Stand-in for Tencent Cloud core auth (part of the COS SDK, not on Maven Central): fetches new credentials when there are none or they expired.
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {
    private QCloudCredentials credentials;

    protected abstract QCloudCredentials fetchNewCredentials() throws Exception;

    @Override
    public synchronized QCloudCredentials getCredentials() throws Exception {
        if (credentials == null || (credentials instanceof SessionQCloudCredentials && !((SessionQCloudCredentials) credentials).isValid())) {
            refresh();
        }
        return credentials;
    }

    @Override
    public synchronized void refresh() throws Exception { credentials = fetchNewCredentials(); }
}
