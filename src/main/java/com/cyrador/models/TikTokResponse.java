/*
 * Gson mapping of a reply whose code 0 with a data object means success. Data picks one playable
 * URL by preference and turns relative cover and video paths into absolute tikwm.com URLs.
 * getFixedVideoUrl builds on getBestVideoUrl, so its fallback order decides which stream is
 * returned.
 */
package com.cyrador.models;

import com.google.gson.annotations.SerializedName;

public class TikTokResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private Data data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }
    /**
     * A reply with code 0 but no data object still counts as failure.
     */
    public boolean isSuccess() { return code == 0 && data != null; }

    public static class Data {
        @SerializedName("title")
        private String title;

        @SerializedName("cover")
        private String cover;

        @SerializedName("duration")
        private int duration;

        @SerializedName("play")
        private String play;

        @SerializedName("hdplay")
        private String hdplay;

        @SerializedName("wmplay")
        private String wmplay;

        @SerializedName("author")
        private Author author;

        public String getTitle() { return title; }
        public String getCover() { return cover; }
        public int getDuration() { return duration; }
        public String getPlay() { return play; }
        public String getHdplay() { return hdplay; }
        public String getWmplay() { return wmplay; }
        public Author getAuthor() { return author; }

        /**
         * Prefers hdplay, then play, and only then wmplay; wmplay is returned without checks, so
         * the result can be null or empty.
         */
        public String getBestVideoUrl() {
            if (hdplay != null && !hdplay.isEmpty()) return hdplay;
            if (play != null && !play.isEmpty()) return play;
            return wmplay;
        }

        // Relative paths are resolved against the tikwm host
        public String getFixedCoverUrl() {
            if (cover == null) return null;
            if (!cover.startsWith("http")) return "https://www.tikwm.com" + cover;
            return cover;
        }

        /**
         * Uses the same prefix rule as the cover; null passes through, and an empty wmplay
         * fallback becomes the bare host URL.
         */
        public String getFixedVideoUrl() {
            String bestVideoUrl = getBestVideoUrl();
            if (bestVideoUrl == null) return null;
            return !bestVideoUrl.startsWith("http") ? "https://www.tikwm.com" + bestVideoUrl : bestVideoUrl;
        }

        /**
         * Builds "@" plus unique_id and never uses nickname; it returns an empty string rather
         * than null when the author or id is missing.
         */
        public String getAuthorName() {
            if (author == null) return "";
            if (author.getUniqueId() != null) return "@" + author.getUniqueId();
            return "";
        }

        public static class Author {
            @SerializedName("nickname")
            private String nickname;
            @SerializedName("unique_id")
            private String uniqueId;

            public String getNickname() { return nickname; }
            public String getUniqueId() { return uniqueId; }
        }
    }
}
