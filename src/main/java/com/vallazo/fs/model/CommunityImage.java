/*
 * Bean for one uploaded image: its full URL, a 320x240 variant URL, thumbnail URLs and the numeric
 * upload id. ResultCommunityImage carries it as its data.
 */
package com.vallazo.fs.model;

public class CommunityImage {
    private String url;
    private String url_320_240;
    private String[] thumbnailUrls;
    private long fileUploadId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl_320_240() {
        return url_320_240;
    }

    public void setUrl_320_240(String url_320_240) {
        this.url_320_240 = url_320_240;
    }

    public String[] getThumbnailUrls() {
        return thumbnailUrls;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through
     * getThumbnailUrls.
     */
    public void setThumbnailUrls(String[] thumbnailUrls) {
        this.thumbnailUrls = thumbnailUrls;
    }

    public long getFileUploadId() {
        return fileUploadId;
    }

    public void setFileUploadId(long fileUploadId) {
        this.fileUploadId = fileUploadId;
    }
}
