/*
 * Carries one HX user name with its message count. The constructor sets both, and the getter and
 * setter named for a user id read and write the hxUserName field.
 */
package com.vallazo.fs.model;

public class UnReadCallbackParam {

    private String hxUserName;
    private int msgCount;

    public UnReadCallbackParam(String userId, int msgCount) {
        this.hxUserName = userId;
        this.msgCount = msgCount;
    }

    public String getUserId() {
        return hxUserName;
    }

    public void setUserId(String userId) {
        this.hxUserName = userId;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
}
