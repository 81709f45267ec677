/*
 * Video metadata read by Gson. Duration and view count are boxed so that absent values stay null;
 * both formatters check for null first and then produce a display string.
 */
package com.cyrador.models;

import com.google.gson.annotations.SerializedName;

public class VideoInfo {
    @SerializedName("title")
    private String title;

    @SerializedName("uploader")
    private String uploader;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("view_count")
    private Long viewCount;

    @SerializedName("duration")
    private Float duration;

    @SerializedName("upload_date")
    private String uploadDate;

    public String getTitle() { return title; }
    public String getUploader() { return uploader; }
    public String getThumbnail() { return thumbnail; }
    public Long getViewCount() { return viewCount; }
    public Float getDuration() { return duration; }
    public String getUploadDate() { return uploadDate; }

    public String getFormattedDuration() {
        if (duration == null) return "N/A";

        // Rounds to the nearest whole second, so 3725.6 becomes 3726 and then "1:02:06".
        int totalSeconds = Math.round(duration);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            // Under an hour the minutes are not padded, so 125 seconds gives "2:05".
            return String.format("%d:%02d", minutes, seconds);
        }
    }

    /**
     * Returns an empty string when the count is unknown. It scales by 1000 with one decimal, so
     * 12,345 gives "12.3K views" and 1,500,000 gives "1.5M views".
     */
    public String getFormattedViewCount() {
        if (viewCount == null) return "";

        if (viewCount >= 1000000) {
            return String.format("%.1fM views", viewCount / 1000000.0);
        } else if (viewCount >= 1000) {
            return String.format("%.1fK views", viewCount / 1000.0);
        } else {
            return viewCount + " views";
        }
    }
}
