/*
 * Receives which of three topic menu actions the user picked.
 */
package com.vallazo.fs.dialog

/**
 * 话题弹框事件监听器
 */

interface OnTopicMenuSelectListener {
    fun deleteTopic()
    fun reportUser()
    fun shieldUser()
}
