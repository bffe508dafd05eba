package com.vallazo.common.dialog

interface OnHintListener {
    fun onHint()
}
