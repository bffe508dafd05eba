package com.vallazo.fs.fragment

import com.vallazo.fs.F

/** Parses this JSON text into clazz with the app's Gson. */
fun <T> String.fromJson(clazz: Class<T>): T = F.fromJson(this, clazz)
