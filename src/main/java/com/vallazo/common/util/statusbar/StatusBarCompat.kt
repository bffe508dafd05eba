/*
 * Adjusts the activity window's system UI flags: translucentStatusBar lets the layout extend under
 * the status bar and may clear its colour, while changeToLightStatusBar adds dark icons to the
 * existing flags.
 */
package com.vallazo.common.util.statusbar

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Status bar styles: drawn over by the layout, or light with dark icons. */
object StatusBarCompat {
    @JvmStatic
    fun translucentStatusBar(activity: Activity, hideStatusBarBackground: Boolean) {
        val window = activity.window
        // This assigns the flags rather than adding to them, so an earlier light mode is dropped;
        // call changeToLightStatusBar after this.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (hideStatusBarBackground) window.statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    fun changeToLightStatusBar(activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
