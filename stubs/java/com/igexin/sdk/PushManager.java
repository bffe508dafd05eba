// Stand-in for the Getui push SDK (not served by Maven Central; push service unavailable here): only keeps the context.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private volatile Context context;

    private PushManager() {}

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }
}
