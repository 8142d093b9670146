// Stand-in for PrivacySentry (com.yl.lib.privacy_proxy, JitPack only, not on Maven Central): the
// privacy-audited settings read, handed on to Settings.Secure.
package com.yl.lib.privacy_proxy;

import android.content.ContentResolver;
import android.provider.Settings;

public final class PrivacyProxyCall {
    public static final class Proxy {
        public static String getString(ContentResolver resolver, String name) {
            return Settings.Secure.getString(resolver, name);
        }
    }
}
