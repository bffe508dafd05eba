/*
 * Holds an uploaded file's storage location, URLs and image size for notification.
 */
package com.vallazo.fs.model

data class UploadNotify(
    var fileUploadId: String,
    var url: String,
    var objectKey: String,
    var endPoint: String,
    var bucketName: String,
    var imgWidth: Int,
    var imgHeight: Int,
    var thumbnailUrl: String
)
