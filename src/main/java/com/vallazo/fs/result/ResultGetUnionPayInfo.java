/*
 * Result subclass whose data payload is a UnionPayInfo, exposed through a plain getter and setter
 * pair.
 */
package com.vallazo.fs.result;

import com.vallazo.fs.model.UnionPayInfo;

public class ResultGetUnionPayInfo extends Result {
    private UnionPayInfo data;

    public UnionPayInfo getData() {
        return data;
    }

    public void setData(UnionPayInfo data) {
        this.data = data;
    }
}
