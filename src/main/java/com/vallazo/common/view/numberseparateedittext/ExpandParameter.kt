package com.vallazo.common.view.numberseparateedittext

/** Tells whether a separator goes before the digit at index. */
fun interface ExpandParameter {
    fun isSeparator(index: Int): Boolean
}
