/*
 * Bean wrapping an array of HX user names; the setter keeps the given array reference.
 */
package com.vallazo.fs.model;

public class HxUserIds {

    private String[] hxUserNames;

    public String[] getHxUserNames() {
        return hxUserNames;
    }

    public void setHxUserNames(String[] hxUserNames) {
        this.hxUserNames = hxUserNames;
    }
}
