/*
 * Groups a file name, a private flag and the image's width and height.
 */
package com.vallazo.fs.model

data class FileUpload(var fileName: String,
                      var isPrivate: Boolean,
                      var imgWidth: Int,
                      var imgHeight: Int)
