/*
 * Result subclass carrying a DeviceEnvironment as its data payload through a plain getter and
 * setter.
 */
package com.vallazo.fs.result;

import com.vallazo.fs.model.DeviceEnvironment;

public class ResultDeviceEnvironment extends Result{
    private DeviceEnvironment data;

    public DeviceEnvironment getData() {
        return data;
    }

    public void setData(DeviceEnvironment data) {
        this.data = data;
    }
}
