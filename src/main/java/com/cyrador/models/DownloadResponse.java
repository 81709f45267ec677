/*
 * Reply body that Gson fills for both ApiService POST calls; there are no setters, so fields come
 * only from JSON. Any field missing from the reply stays null.
 */
package com.cyrador.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("video_info")
    private VideoInfo videoInfo;

    @SerializedName("download_url")
    private String downloadUrl;

    @SerializedName("available_formats")
    private List<VideoFormat> availableFormats;

    // Getters
    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public VideoInfo getVideoInfo() { return videoInfo; }
    public String getDownloadUrl() { return downloadUrl; }
    public List<VideoFormat> getAvailableFormats() { return availableFormats; }

    /**
     * Case-sensitive match on exactly "success"; a null or differently cased status counts as
     * failure.
     */
    public boolean isSuccess() {
        return "success".equals(status);
    }
}
