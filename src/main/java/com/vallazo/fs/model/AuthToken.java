/*
 * Plain bean that pairs an auth token with an SNS token. Both stay null until set, and the class
 * does no checking.
 */
package com.vallazo.fs.model;

public class AuthToken {

    private String authToken;
    private String snsToken;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getSnsToken() {
        return snsToken;
    }

    public void setSnsToken(String snsToken) {
        this.snsToken = snsToken;
    }
}
