package com.vallazo.fs.model

/** A star sign of CONSTELLATION_LIST: its value (0 水瓶 … 11 摩羯) and its name. */
data class Constellation(var constellationValue: Int, var name: String?)
