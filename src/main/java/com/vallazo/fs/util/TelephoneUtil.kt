package com.vallazo.fs.util

import android.content.Context
import android.provider.Settings

object TelephoneUtil {
    /** The device's Android id, or defValue where it has none. */
    @JvmStatic
    fun getLocalDeviceId(context: Context, defValue: String): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: defValue
}
