/*
 * Bean holding a device id and two base URLs, one for the service and one for the open API.
 * ResultDeviceEnvironment wraps it as its data, and each field is null until its setter runs.
 */
package com.vallazo.fs.model;

public class DeviceEnvironment {
    private String deviceId;
    private String serviceUrl;
    private String openApiUrl;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getOpenApiUrl() {
        return openApiUrl;
    }

    public void setOpenApiUrl(String openApiUrl) {
        this.openApiUrl = openApiUrl;
    }
}
