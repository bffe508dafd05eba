// Stand-in for the Getui push SDK (not served by Maven Central): what PushManager's broadcast of the client id carries.
package com.igexin.sdk;

public final class PushConsts {
    /** Action of the broadcast that hands the app its client id; the app's receiver filters on it. */
    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    /** The client id (String extra). */
    public static final String KEY_CLIENT_ID = "clientid";

    private PushConsts() {}
}
