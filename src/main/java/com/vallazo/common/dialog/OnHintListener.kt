/*
 * A single no-argument callback, onHint, which Kotlin callers may pass as a lambda.
 */
package com.vallazo.common.dialog

fun interface OnHintListener {
    fun onHint()
}
