package com.vallazo.fs.util

object PhoneUtil {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /** An 11-digit mainland mobile number. */
    @JvmStatic
    fun isMobileNum(phone: String): Boolean = MOBILE.matches(phone)
}
