package com.vallazo.fs.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates between the server's text forms and what the screens show. */
object DateUtil {

    /** The time of date (in pattern) in seconds since 1970; 0 if it can't be read. */
    @JvmStatic
    fun stringToLong(date: String, pattern: String): Long = (stringToDate(date, pattern)?.time ?: 0L) / 1000

    @JvmStatic
    fun stringToDate(date: String, pattern: String): Date? = try {
        SimpleDateFormat(pattern, Locale.CHINA).parse(date)
    } catch (e: ParseException) {
        null
    }

    /** "" for no date. */
    @JvmStatic
    fun dateToString(date: Date?, pattern: String): String =
        date?.let { SimpleDateFormat(pattern, Locale.CHINA).format(it) } ?: ""

    /** A message time as a chat shows it: the hour today, "昨天" yesterday, else the day. */
    @JvmStatic
    fun getTimeString(millis: Long): String {
        val then = Calendar.getInstance().apply { timeInMillis = millis }
        val now = Calendar.getInstance()
        val days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR)
        val sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
        val pattern = when {
            sameYear && days == 0 -> "HH:mm"
            sameYear && days == 1 -> "昨天 HH:mm"
            sameYear -> "MM月dd日 HH:mm"
            else -> "yyyy年MM月dd日 HH:mm"
        }
        return dateToString(Date(millis), pattern)
    }
}
