/*
 * Gives the display's width and height in pixels, read from the context's current display metrics.
 */
package com.vallazo.common.util

import android.content.Context

object ScreenUtil {
    @JvmStatic
    fun getDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
