/*
 * Builds TLS settings for an HTTP client: an SSLSocketFactory paired with the X509TrustManager its
 * context was built from. buildSslParams chooses a trust manager in this order: one passed in,
 * then one made from certificate streams, then the platform's default trust store. It adds key
 * managers from an optional BKS key store. Failures while loading key or certificate material are
 * printed and become null, which falls back to defaults. A missing TLS algorithm raises
 * AssertionError. Only the all-defaults path is public.
 */
package com.fendadex.common.http.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    /**
     * 系统默认的信任管理器
     */
    public static X509TrustManager SYSTEM_TRUST_MANAGER = systemTrustManager();

    /**
     * 主机名验证
     */
    public static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The default verifier is fetched on each call, so a later change to the
            // HttpsURLConnection default takes effect here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * 将ssl参数封装为SSLSocketFactory和TrustManager
     *
     */
    public static class SslParams {
        /**
         * The factory comes from an SSLContext whose only trust manager is trustManager, so the
         * two match and should be handed to a client together.
         */
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;

    }

    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            return findX509TrustManager(factory.getTrustManagers());
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // This runs while SYSTEM_TRUST_MANAGER is initialised, so a failure surfaces as an
            // error the first time the class loads.
            throw new AssertionError(e);
        }
    }

    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // Returns the first X509 trust manager in array order, or null if the array holds none.
        return null;
    }

    /**
     * 主机名验证
     */
    public static HostnameVerifier getHostnameVerifier() {
        return DEFAULT_HOSTNAME_VERIFIER;
    }

    /**
     * 默认的HTTPS参数
     *
     */
    public static SslParams createDefaultSslParams() {
        // Only three arguments are passed, so the certificates varargs is empty. No custom key or
        // trust material is loaded, and the system trust manager is used.
        return buildSslParams(null, null, null);
    }

    private static SslParams buildSslParams(X509TrustManager trustManager, InputStream
            bksFile, String password, InputStream... certificates) {
        SslParams sslParams = new SslParams();
        try {
            KeyManager[] keyManagers = loadKeyManagers(bksFile, password);
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            // An explicit trust manager wins. Otherwise the first X509 one built from the
            // certificates is used, and if those were absent or failed to load, the system one is
            // used.
            if (trustManager == null) {
                if (trustManagers != null) {
                    trustManager = findX509TrustManager(trustManagers);
                } else {
                    trustManager = SYSTEM_TRUST_MANAGER;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // With null key managers the SSLContext uses its default key managers. A null
            // SecureRandom picks the default randomness source.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);

            sslParams.sslSocketFactory = sslContext.getSocketFactory();
            sslParams.trustManager = trustManager;

            return sslParams;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new AssertionError(e);
        }
    }

    private static KeyManager[] loadKeyManagers(InputStream bksFile, String password) {
        // The store and its password are both required. If either is missing, no client key
        // material is used.
        if (bksFile == null || password == null) {
            return null;
        }
        try {
            KeyStore ks = KeyStore.getInstance("BKS");
            // The same password unlocks the BKS store and the keys inside it.
            ks.load(bksFile, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance
                    (KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            return kmf.getKeyManagers();
        } catch (Exception e) {
            e.printStackTrace();
            // Any load failure, such as a wrong password or a bad stream, is printed and gives
            // null, so the context is built without client keys.
            return null;
        }
    }

    /**
     * 自签名证书需要提供其证书文件
     *
     * @param certificates InputStream.
     * @return 证书对应的TrustManager，失败时为null
     */
    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        // Returning null here makes buildSslParams fall back to the system trust manager.
        if (certificates == null || certificates.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, which is filled with the supplied
            // certificates.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are "0", "1" and so on in argument order; they only need to be unique
                // within this store.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory
                        .generateCertificate(certificate));
                // Each stream is closed after its certificate is read, and a failed close is only
                // printed.
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance
                    (TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            // Any failure throws away every certificate loaded so far. The caller then gets null
            // and uses the system trust manager.
            e.printStackTrace();
        }
        return null;
    }
}
