/*
 * Checks and tidies links before they are used. isValidUrl requires an http(s) scheme and a known
 * video-site host. normalizeUrl strips some tracking query parameters and rewrites Facebook hosts.
 * isValidFacebookUrl and isUrl are looser single checks.
 */
package com.cyrador.utils;

public class URLValidator {

    public static boolean isValidUrl(String url) {
        if (url == null || url.trim().isEmpty()) return false;

        String trimmed = url.trim().toLowerCase();
        if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) return false;

        return trimmed.contains("tiktok.com")
            || trimmed.contains("vm.tiktok.com")
            || trimmed.contains("vt.tiktok.com")
            || trimmed.contains("facebook.com")
            || trimmed.contains("fb.com")
            || trimmed.contains("fb.watch")
            || trimmed.contains("instagram.com")
            || trimmed.contains("instagr.am")
            || trimmed.contains("twitter.com")
            || trimmed.contains("x.com")
            || trimmed.contains("youtube.com")
            || trimmed.contains("youtu.be");

    }

    public static String normalizeUrl(String url) {
        if (url == null) return "";
        return url
                .replaceAll("(?<=[&?])(fbclid|ref|source|__tn__|__cft__|hash)=[^&]*(&|$)", "")
                .replaceAll("[&?]$", "")
                .replace("web.facebook.com", "www.facebook.com")
                .replace("m.facebook.com",   "www.facebook.com")
                .trim();
    }

    public static boolean isValidFacebookUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase();
        return lower.contains("facebook.com")
            || lower.contains("fb.com")
            || lower.contains("fb.watch");
    }

    public static boolean isUrl(String text) {
        // Only the scheme prefix is tested, case-sensitively, with no host check.
        return text != null
            && (text.startsWith("http://") || text.startsWith("https://"));
    }
}
