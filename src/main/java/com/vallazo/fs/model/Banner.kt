/*
 * Mutable data class holding one banner's title, image, optional content and link, and jumpType.
 */
package com.vallazo.fs.model

data class Banner(
        var bannerId: Long,
        var title: String,
        var content: String?,
        var imgUrl: String,
        var detailLink: String?,
        var jumpType: Int
)
