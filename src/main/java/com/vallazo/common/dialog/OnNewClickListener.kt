/*
 * Two no-argument callbacks, one for a left click and one for a right click.
 */
package com.vallazo.common.dialog

interface OnNewClickListener {
    fun onLeftClick()
    fun onRightClick()
}
