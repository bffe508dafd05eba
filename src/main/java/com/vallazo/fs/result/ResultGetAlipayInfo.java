/*
 * Result subclass whose data payload is an AlipayInfo, exposed through a plain getter and setter.
 */
package com.vallazo.fs.result;

import com.vallazo.fs.model.AlipayInfo;

public class ResultGetAlipayInfo extends Result{
    private AlipayInfo data;

    public AlipayInfo getData() {
        return data;
    }

    public void setData(AlipayInfo data) {
        this.data = data;
    }
}
