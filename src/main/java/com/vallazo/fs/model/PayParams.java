/*
 * Bean for a payment request: auth token, numeric pay type, order number and type, and the error
 * and success URLs. getPayApiByType turns the pay type into the F.API constant used to fetch that
 * channel's payment info.
 */
package com.vallazo.fs.model;

import com.vallazo.fs.F;

public class PayParams {
    private String authToken;
    private int payType;
    private String orderNum;
    private String orderType;
    private String payErrorUrl;
    private String paySuccessUrl;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPayErrorUrl() {
        return payErrorUrl;
    }

    public void setPayErrorUrl(String payErrorUrl) {
        this.payErrorUrl = payErrorUrl;
    }

    public String getPaySuccessUrl() {
        return paySuccessUrl;
    }

    public void setPaySuccessUrl(String paySuccessUrl) {
        this.paySuccessUrl = paySuccessUrl;
    }

    /**
     * Maps payType 1 to GET_ALIPAY_INFO, 2 to GET_WXPAY_INFO and 3 to GET_UNIONPAY_INFO; for
     * example, a payType of 2 returns GET_WXPAY_INFO.
     */
    public F.API getPayApiByType() {
        F.API api = null;
        switch (payType) {
            case 1:
                api = F.API.GET_ALIPAY_INFO;
                break;
            case 2:
                api = F.API.GET_WXPAY_INFO;
                break;
            case 3:
                api = F.API.GET_UNIONPAY_INFO;
                break;
            // Any other value, including 0 from an unset field, leaves api null, so callers must
            // handle a null result.
            default:
                break;
        }

        return api;
    }

}
