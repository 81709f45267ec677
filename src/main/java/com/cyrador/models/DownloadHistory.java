/*
 * A plain record of one finished download that carries the display fields, the local file path,
 * the chosen quality, the byte size, a download timestamp and the source URL. The eight-argument
 * constructor fills everything except id, so id keeps its default 0 until setId assigns it.
 * getFormattedFileSize is the only derived value; it turns fileSize into a short readable label.
 */
package com.cyrador.models;

public class DownloadHistory {
    /**
     * Not set by the full constructor; stays 0 until setId is called.
     */
    private int id;
    private String title;
    private String uploader;
    private String thumbnail;
    private String filePath;
    private String quality;
    /**
     * Size in bytes; getFormattedFileSize reads it directly.
     */
    private long fileSize;
    private long downloadDate;
    private String originalUrl;

    public DownloadHistory() {}

    public DownloadHistory(String title, String uploader, String thumbnail,
                          String filePath, String quality, long fileSize,
                          long downloadDate, String originalUrl) {
        this.title = title;
        this.uploader = uploader;
        this.thumbnail = thumbnail;
        this.filePath = filePath;
        this.quality = quality;
        this.fileSize = fileSize;
        this.downloadDate = downloadDate;
        this.originalUrl = originalUrl;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getUploader() { return uploader; }
    public void setUploader(String uploader) { this.uploader = uploader; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }

    public String getQuality() { return quality; }
    public void setQuality(String quality) { this.quality = quality; }

    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }

    public long getDownloadDate() { return downloadDate; }
    public void setDownloadDate(long downloadDate) { this.downloadDate = downloadDate; }

    public String getOriginalUrl() { return originalUrl; }
    public void setOriginalUrl(String originalUrl) { this.originalUrl = originalUrl; }

    /**
     * Chooses the largest unit in powers of 1024 that the size reaches, so 1,572,864 gives "1.5
     * MB" and 1536 gives "2 KB" because %.0f rounds half up. Zero or negative sizes fall through
     * to the byte branch, for example "0 B". String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    public String getFormattedFileSize() {
        if (fileSize >= 1024 * 1024 * 1024) {
            return String.format("%.2f GB", fileSize / (1024.0 * 1024.0 * 1024.0));
        } else if (fileSize >= 1024 * 1024) {
            return String.format("%.1f MB", fileSize / (1024.0 * 1024.0));
        } else if (fileSize >= 1024) {
            return String.format("%.0f KB", fileSize / 1024.0);
        } else {
            return fileSize + " B";
        }
    }
}
