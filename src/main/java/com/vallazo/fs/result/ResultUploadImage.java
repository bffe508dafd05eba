/*
 * Result subclass whose data payload is an UploadImage, exposed through a plain getter and setter.
 */
package com.vallazo.fs.result;

import com.vallazo.fs.model.UploadImage;

public class ResultUploadImage extends Result {
    private UploadImage data;

    public UploadImage getData() {
        return data;
    }

    public void setData(UploadImage data) {
        this.data = data;
    }
}
