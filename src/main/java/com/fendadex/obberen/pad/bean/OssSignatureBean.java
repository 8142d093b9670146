/*
 * Read-only answer holding a file id, path, domain, bucket, region and a nested token with start
 * and expiry times and temporary credentials. No constructor or setter assigns any field, so
 * values get in only when fields are written directly, for example by a JSON library.
 */
package com.fendadex.obberen.pad.bean;

/**
 * The server's answer to an upload notice: file id, path, storage target and temporary token.
 */
public class OssSignatureBean {
    private int id;
    private String path;
    private String ossDomain;
    private String bucket;
    private String region;
    /**
     * Null when the answer has no token, and the credentials inside it can also be null, so
     * callers must check both levels.
     */
    private OssTokenBean ossToken;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getOssDomain() {
        return ossDomain;
    }

    public String getBucket() {
        return bucket;
    }

    public String getRegion() {
        return region;
    }

    public OssTokenBean getOssToken() {
        return ossToken;
    }

    public static class OssTokenBean {
        /**
         * These are plain longs with no unit given here, and each is 0 when absent.
         */
        private long expiredTime;
        private long startTime;
        private CredentialsBean credentials;

        public long getExpiredTime() {
            return expiredTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public CredentialsBean getCredentials() {
            return credentials;
        }

        public static class CredentialsBean {
            private String sessionToken;
            private String tmpSecretId;
            private String tmpSecretKey;

            public String getSessionToken() {
                return sessionToken;
            }

            public String getTmpSecretId() {
                return tmpSecretId;
            }

            public String getTmpSecretKey() {
                return tmpSecretKey;
            }
        }
    }
}
