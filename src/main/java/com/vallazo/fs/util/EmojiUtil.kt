package com.vallazo.fs.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import com.google.gson.reflect.TypeToken
import com.vallazo.common.util.ResourceUtil
import com.vallazo.fs.F
import com.vallazo.fs.model.Emoji

/**
 * Shows text with the emoji of the set in assets/emoji.txt drawn as their images (the mipmap named
 * by each Emoji.shortName) in place of their codes.
 */
object EmojiUtil {
    private var emojis: List<Emoji>? = null

    private fun emojis(context: Context): List<Emoji> = emojis ?: F.fromJson<ArrayList<Emoji>>(
        ResourceUtil.getFromAssets(context, "emoji.txt"), object : TypeToken<ArrayList<Emoji>>() {}.type
    ).filter { it.code.isNotEmpty() }.also { emojis = it }

    @JvmStatic
    fun getExpressionString(context: Context, text: String): SpannableString {
        val result = SpannableString(text)
        val size = (20 * context.resources.displayMetrics.density).toInt()
        for (emoji in emojis(context)) {
            val resId = emoji.getImgResId(context)
            if (resId == 0) continue
            var at = text.indexOf(emoji.code)
            while (at >= 0) {
                val drawable = context.resources.getDrawable(resId, null)
                drawable.setBounds(0, 0, size, size)
                result.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), at, at + emoji.code.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                at = text.indexOf(emoji.code, at + emoji.code.length)
            }
        }
        return result
    }
}
