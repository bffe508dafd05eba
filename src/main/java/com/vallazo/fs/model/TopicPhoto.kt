/*
 * Holds one topic image's url, upload id, pixel size, creation date and thumbnail.
 */
package com.vallazo.fs.model

data class TopicPhoto(var url: String, var fileUploadId: Long, var imgWidth: Int, var imgHeight: Int, var created: String//创建日期
                      , var thumbnail: String)//缩略图
