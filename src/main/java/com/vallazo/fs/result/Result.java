package com.vallazo.fs.result;

import com.vallazo.fs.constants.ResponseCode;

/**
 * The envelope of every server answer: {"status":0,"friendlyMessage":"…","data":…}. Subclasses
 * add their data.
 */
public class Result {
    private int status;
    private String friendlyMessage = "";

    public int getStatus() {
        return status;
    }

    public String getFriendlyMessage() {
        return friendlyMessage;
    }

    public boolean isSuccess() {
        return status == ResponseCode.SUCCESS.getCode();
    }

    public boolean isAuthTokenInvalid() {
        return status == ResponseCode.ERROR_101007.getCode() || status == ResponseCode.ERROR_100002.getCode();
    }

    /** The face check was tried more often than allowed. */
    public boolean isOverFaceIdCheckCount() {
        return status == ResponseCode.ERROR_101014.getCode();
    }
}
