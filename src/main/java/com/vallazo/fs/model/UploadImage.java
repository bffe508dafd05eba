/*
 * Bean holding only the 320x240 image URL for an upload; ResultUploadImage wraps it as its data.
 */
package com.vallazo.fs.model;

public class UploadImage {
    private String url_320_240;

    public String getUrl_320_240() {
        return url_320_240;
    }

    public void setUrl_320_240(String url_320_240) {
        this.url_320_240 = url_320_240;
    }
}
