package com.fendadex.obberen.pad.api;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 域名格式化: the forms a host takes in the app. A full host is "scheme://name[:port]" without a
 * trailing slash ("https://" when no scheme is given); a short host (the key of the CDN tables)
 * is the lower-case name alone.
 */
public class HostFormatter {

    /** Trimmed, without trailing slashes; null gives "". */
    public static String format(String value) {
        if (value == null) {
            return "";
        }
        String s = value.trim();
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** Full form of a host or URL: a scheme is added when missing; a path is kept. */
    public static String formatHost(String host) {
        String s = format(host);
        if (s.isEmpty() || s.contains("://")) {
            return s;
        }
        return "https://" + s;
    }

    /** A path with exactly one leading slash. */
    public static String formatPath(String path) {
        String s = path == null ? "" : path.trim();
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        return "/" + s;
    }

    /** "scheme://name[:port]" of a URL (path and query dropped); "" for an empty one. */
    public static String normalize(String url) {
        String full = formatHost(url);
        if (full.isEmpty()) {
            return "";
        }
        int start = full.indexOf("://") + 3;
        int end = start;
        while (end < full.length() && "/?#".indexOf(full.charAt(end)) < 0) {
            end++;
        }
        return full.substring(0, start).toLowerCase(Locale.ROOT) + full.substring(start, end).toLowerCase(Locale.ROOT);
    }

    /** The name of a host or URL alone (no scheme, port or path), lower case. */
    public static String toShortHost(String url) {
        String n = normalize(url);
        if (n.isEmpty()) {
            return "";
        }
        String name = n.substring(n.indexOf("://") + 3);
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(0, colon);
    }

    public static String buildOrigin(String scheme, String host) {
        return (TextUtils.isEmpty(scheme) ? "https" : scheme) + "://" + host;
    }
}
