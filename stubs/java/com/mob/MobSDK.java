/* Stand-in for the Mob SDK's initialisation (ShareSDK's base): it keeps the application context. */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context c, String appKey, String appSecret) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) throw new IllegalStateException("MobSDK.init was not called");
        return context;
    }
}
