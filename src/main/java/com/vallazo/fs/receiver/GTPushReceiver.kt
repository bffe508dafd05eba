package com.vallazo.fs.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.igexin.sdk.PushConsts
import com.vallazo.fs.model.GTClientEvent
import de.greenrobot.event.EventBus

/**
 * Hears the push client id from the Getui service and posts it as a sticky GTClientEvent, so the main
 * screen gets it when it opens after the id came.
 */
class GTPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val clientId = intent.getStringExtra(PushConsts.KEY_CLIENT_ID) ?: return
        EventBus.getDefault().postSticky(GTClientEvent(clientId))
    }
}
