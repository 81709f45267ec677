/*
 * One downloadable format as Gson reads it. The size is a boxed Long so that an absent "filesize"
 * stays null instead of becoming 0.
 */
package com.cyrador.models;

import com.google.gson.annotations.SerializedName;

public class VideoFormat {
    @SerializedName("quality")
    private String quality;

    @SerializedName("format_id")
    private String formatId;

    @SerializedName("url")
    private String url;

    @SerializedName("ext")
    private String ext;

    @SerializedName("filesize")
    private Long filesize;

    public String getQuality() { return quality; }
    public String getFormatId() { return formatId; }
    public String getUrl() { return url; }
    public String getExt() { return ext; }
    public Long getFilesize() { return filesize; }

    public String getFormattedFilesize() {
        // The null check must come before the comparisons below, which unbox filesize; a zero size
        // is also reported as "Unknown size".
        if (filesize == null || filesize == 0) return "Unknown size";

        // Uses the same 1024-based steps as DownloadHistory: 2,621,440 bytes gives "2.5 MB" and
        // 500 gives "500 B".
        if (filesize >= 1024 * 1024 * 1024) {
            return String.format("%.2f GB", filesize / (1024.0 * 1024.0 * 1024.0));
        } else if (filesize >= 1024 * 1024) {
            return String.format("%.1f MB", filesize / (1024.0 * 1024.0));
        } else if (filesize >= 1024) {
            return String.format("%.0f KB", filesize / 1024.0);
        } else {
            return filesize + " B";
        }
    }
}
