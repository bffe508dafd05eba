/*
 * Shows text as a short toast; @JvmStatic lets Java call it statically.
 */
package com.vallazo.common.util

import android.content.Context
import android.widget.Toast

object MToast {
    @JvmStatic
    fun showText(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
