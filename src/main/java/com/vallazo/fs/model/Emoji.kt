/*
 * Holds an emoji's text fields and finds its picture among the mipmap resources.
 */
package com.vallazo.fs.model

import android.content.Context

data class Emoji(var title: String, var code: String, var fileName: String, var shortName: String) {

    /**
     * Looks up the mipmap by shortName and returns 0 if none matches.
     */
    fun getImgResId(context: Context): Int =
            context.resources.getIdentifier(this.shortName, "mipmap", context.packageName)
}
