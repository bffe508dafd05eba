package com.vallazo.fs.util

/**
 * Converts emoji for the server and back. Characters outside the Basic Multilingual Plane (the
 * emoji, each a UTF-16 surrogate pair) travel as the text of their two UTF-16 units, e.g.
 * "\ud83d\ude00"; everything else is sent as it is.
 */
object EmojiUtils {
    private val ESCAPED = Regex("\\\\u(d[89ab][0-9a-f]{2})\\\\u(d[c-f][0-9a-f]{2})", RegexOption.IGNORE_CASE)

    @JvmStatic
    fun emoji2Unicode(text: String): String {
        val out = StringBuilder()
        for (c in text) {
            if (Character.isSurrogate(c)) out.append("\\u").append("%04x".format(c.code)) else out.append(c)
        }
        return out.toString()
    }

    @JvmStatic
    fun unicode2Emoji(text: String): String = ESCAPED.replace(text) {
        String(charArrayOf(it.groupValues[1].toInt(16).toChar(), it.groupValues[2].toInt(16).toChar()))
    }
}
