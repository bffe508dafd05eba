/*
 * Receives the user's choice of image source: camera or gallery.
 */
package com.vallazo.fs.dialog

/**
 * Dialog中上传图片的选择监听器
 */

interface OnUploadMenuSelectListener {
    fun takePicture()
    fun fromGallery()
}
