/*
 * Result subclass whose data payload is a CommunityImage, adding only a getter and setter for it.
 */
package com.vallazo.fs.result;

import com.vallazo.fs.model.CommunityImage;

public class ResultCommunityImage extends Result {
    private CommunityImage data;

    public CommunityImage getData() {
        return data;
    }

    public void setData(CommunityImage data) {
        this.data = data;
    }
}
