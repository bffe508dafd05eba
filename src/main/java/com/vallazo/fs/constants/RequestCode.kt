/*
 * Holds request-code numbers 2 and 4, declared var and so changeable at runtime.
 */
package com.vallazo.fs.constants

object RequestCode {

    /**
     * 拍照
     */
    var CAPTURE_PHOTO = 0x2

    /**
     * 选择相册或视频
     */
    var SELECT_MEDIA = 0x4
}
