/*
 * Holds version data: app codes, name and download URL, plus HTML version and update settings.
 */
package com.vallazo.fs.model

data class AppVersion(var versionCode: Int, var minVersionCode: Int, var versionName: String,
                      var downloadUrl: String, var htmlVersion: Int,
                      var htmlDownloadUrl: String,
                      var htmlSilentUpdate: Int, var versionComments: String,
                      var isDebug: Int, var deviceId: Long)
