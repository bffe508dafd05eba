/*
 * Wraps a single count, cnt, and compares by value as a data class.
 */
package com.vallazo.fs.model

data class FriendsReqEvent(
    var cnt: Int
)
