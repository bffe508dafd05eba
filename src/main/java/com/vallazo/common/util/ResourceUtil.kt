package com.vallazo.common.util

import android.content.Context

/** Reads files shipped with the app. */
object ResourceUtil {
    /** The whole text (UTF-8) of an assets file. */
    @JvmStatic
    fun getFromAssets(context: Context, fileName: String): String =
        context.assets.open(fileName).use { it.readBytes().toString(Charsets.UTF_8) }
}
