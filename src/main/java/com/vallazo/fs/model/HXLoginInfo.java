/*
 * Bean holding the HX user name and password as plain strings, with no logic beyond getters and
 * setters; both are null until set.
 */
package com.vallazo.fs.model;

public class HXLoginInfo {

    private String hxUserName;
    private String hxPassWord;

    public String getHxPassWord() {
        return hxPassWord;
    }

    public void setHxPassWord(String hxPassWord) {
        this.hxPassWord = hxPassWord;
    }

    public String getHxUserName() {
        return hxUserName;
    }

    public void setHxUserName(String hxUserName) {
        this.hxUserName = hxUserName;
    }
}
