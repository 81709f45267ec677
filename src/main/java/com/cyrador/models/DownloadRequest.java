/*
 * Outgoing request body that Gson serializes to the JSON keys "url" and "quality"; it has no
 * getters.
 */
package com.cyrador.models;

import com.google.gson.annotations.SerializedName;

public class DownloadRequest {
    @SerializedName("url")
    private String url;

    @SerializedName("quality")
    private String quality;

    public DownloadRequest(String url, String quality) {
        this.url = url;
        this.quality = quality;
    }
}
