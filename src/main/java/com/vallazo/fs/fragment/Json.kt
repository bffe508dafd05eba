package com.vallazo.fs.fragment

import com.vallazo.fs.F

/** JSON by the app's one Gson (F), as the fragments call it on a string or an object. */
fun <T> String.fromJson(clazz: Class<T>): T = F.fromJson(this, clazz)

fun Any.toJson(): String = F.toJson(this)
