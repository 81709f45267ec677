/*
 * Gson-mapped reply that lists downloadable media entries with a title and thumbnail. isSuccess
 * and getBestVideoUrl both treat a null or empty medias list as nothing to offer.
 */
package com.cyrador.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RapidApiResponse {
    @SerializedName("status")
    private boolean status;

    @SerializedName("title")
    private String title;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("medias")
    private List<Media> medias;

    public static class Media {
        @SerializedName("quality")
        private String quality;

        @SerializedName("extension")
        private String extension;

        @SerializedName("size")
        private long size;

        @SerializedName("url")
        private String url;

        public String getQuality() { return quality; }
        public String getExtension() { return extension; }
        public long getSize() { return size; }
        public String getUrl() { return url; }
    }

    public boolean isStatus() { return status; }
    public String getTitle() { return title; }
    public String getThumbnail() { return thumbnail; }
    public List<Media> getMedias() { return medias; }

    /**
     * Can be true even when getBestVideoUrl returns null, because it does not check URLs or
     * extensions.
     */
    public boolean isSuccess() {
        return status && medias != null && !medias.isEmpty();
    }

    /**
     * Returns the first entry in list order, not the highest quality. It skips entries with a null
     * or empty URL and entries whose extension equals "audio" in any case; a null extension is
     * kept because equalsIgnoreCase(null) is false.
     */
    public String getBestVideoUrl() {
        if (medias == null || medias.isEmpty()) return null;

        for (Media media : medias) {
            if (media.getUrl() != null && !media.getUrl().isEmpty()) {
                if (!"audio".equalsIgnoreCase(media.getExtension())) {
                    return media.getUrl();
                }
            }
        }
        return null;
    }
}
