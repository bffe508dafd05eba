// Stand-in for the Getui push SDK (not served by Maven Central; push service unavailable here). The push
// service can't be reached, so initialize() gives this install a client id of its own (kept across starts)
// and hands it to the app's receiver of PushConsts.ACTION_CLIENT_ID, as the SDK does once it is connected.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private volatile Context context;

    private PushManager() {}

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
        if (this.context == null) return;
        SharedPreferences prefs = this.context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        this.context.sendBroadcast(new Intent(PushConsts.ACTION_CLIENT_ID)
                .setPackage(this.context.getPackageName())
                .putExtra(PushConsts.KEY_CLIENT_ID, clientId));
    }
}
