/*
 * Pairs a sex label string with an integer value in a mutable data class.
 */
package com.vallazo.fs.model

data class Sex(
    var sex: String,
    var value: Int
)
