/*
 * Maps a link to one of the supported platforms with case-insensitive substring checks, and turns
 * that result into a display name. detect is the core: isSupported just tests its result against
 * UNKNOWN, and getName converts its enum to the matching constant. isValidUrl is a separate scheme
 * check that does not look at the platform.
 */
package com.cyrador.utils;

public class PlatformDetector {

    public enum Platform {
        TIKTOK, FACEBOOK, INSTAGRAM, TWITTER, YOUTUBE, UNKNOWN
    }

    // ── Platform name constants (human-readable strings) ──────────────────

    public static final String PLATFORM_TIKTOK    = "TikTok";
    public static final String PLATFORM_FACEBOOK  = "Facebook";
    public static final String PLATFORM_INSTAGRAM = "Instagram";
    public static final String PLATFORM_TWITTER   = "Twitter/X";
    public static final String PLATFORM_YOUTUBE   = "YouTube";
    public static final String PLATFORM_UNKNOWN   = "Unknown";

    // ── Detection ─────────────────────────────────────────────────────────

    /**
     * Detects the platform from a URL. Returns {@link Platform#UNKNOWN} if not recognized.
     */
    public static Platform detect(String url) {
        // Null and empty both count as unrecognised rather than throwing.
        if (url == null || url.isEmpty()) return Platform.UNKNOWN;

        String lower = url.toLowerCase();

        // The branches are tried in order and the first match wins, so a string holding several
        // hosts is assigned to the earliest platform, TikTok first. The checks match anywhere in
        // the string, not only in the host.
        if (lower.contains("tiktok.com")
                || lower.contains("vm.tiktok.com")
                || lower.contains("vt.tiktok.com")) {
            return Platform.TIKTOK;

        } else if (lower.contains("facebook.com")
                || lower.contains("fb.com")
                || lower.contains("fb.watch")) {
            return Platform.FACEBOOK;

        } else if (lower.contains("instagram.com")
                || lower.contains("instagr.am")) {
            return Platform.INSTAGRAM;

        } else if (lower.contains("twitter.com")
                || lower.contains("x.com")
                || lower.contains("t.co")) {
            return Platform.TWITTER;

        } else if (lower.contains("youtube.com")
                || lower.contains("youtu.be")) {
            return Platform.YOUTUBE;
        }

        return Platform.UNKNOWN;
    }

    // ── Convenience helpers ───────────────────────────────────────────────

    /**
     * Returns the human-readable name of the given platform.
     */
    public static String getName(Platform platform) {
        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // value; UNKNOWN falls to default.
        switch (platform) {
            case TIKTOK:    return PLATFORM_TIKTOK;
            case FACEBOOK:  return PLATFORM_FACEBOOK;
            case INSTAGRAM: return PLATFORM_INSTAGRAM;
            case TWITTER:   return PLATFORM_TWITTER;
            case YOUTUBE:   return PLATFORM_YOUTUBE;
            default:        return PLATFORM_UNKNOWN;
        }
    }

    /**
     * Returns true if the URL belongs to one of the supported platforms.
     */
    public static boolean isSupported(String url) {
        // Same rules as detect, so it needs no scheme: "youtu.be/abc" counts as supported.
        return detect(url) != Platform.UNKNOWN;
    }

    /**
     * Validates whether the given string is a well-formed URL (http/https).
     */
    public static boolean isValidUrl(String url) {
        if (url == null || url.trim().isEmpty()) return false;
        String trimmed = url.trim();
        return (trimmed.startsWith("https://") || trimmed.startsWith("http://"))
                && trimmed.contains(".");
    }
}
