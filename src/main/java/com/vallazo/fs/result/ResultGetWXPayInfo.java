/*
 * Result subclass whose data payload is a WXPayInfo, exposed through a plain getter and setter.
 */
package com.vallazo.fs.result;

import com.vallazo.fs.model.WXPayInfo;

public class ResultGetWXPayInfo extends Result {
    private WXPayInfo data;

    public WXPayInfo getData() {
        return data;
    }

    public void setData(WXPayInfo data) {
        this.data = data;
    }
}
