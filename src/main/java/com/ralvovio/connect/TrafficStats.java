/*
 * Mutable holder for upload and download speeds and running totals. VpnNotificationController
 * reads all four values to build the traffic line of its notification.
 */
package com.ralvovio.connect;

public class TrafficStats {

    /**
     * Formatted with formatFileSize plus "/s", so it is read as bytes per second.
     */
    private long uploadSpeed;

    /**
     * Running byte count; it is added to totalDownload to give the notification's total traffic.
     */
    private long totalUpload;

    private long downloadSpeed;

    private long totalDownload;

    public long getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public long getTotalUpload() {
        return totalUpload;
    }

    public void setTotalUpload(long totalUpload) {
        this.totalUpload = totalUpload;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public long getTotalDownload() {
        return totalDownload;
    }

    public void setTotalDownload(long totalDownload) {
        this.totalDownload = totalDownload;
    }

}
