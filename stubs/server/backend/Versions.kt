/*
 * Backend replacement, app versions: the latest release of the app per device type, with its package
 * served at /files/<name>. appVersion/get answers the release of the asker's device type, or no data
 * while none is published; a new release takes the place of the one before.
 */
package backend

import com.google.gson.JsonObject

internal object Versions : Area {
    private class Release(
        val deviceType: Int, val versionCode: Int, val minVersionCode: Int,
        val versionName: String, val comments: String, val file: String,
    )

    private val releases = HashMap<Int, Release>()   // by device type

    override val mainCmds = mapOf("appVersion/get" to Backend.Endpoint("GET") { latest(it) })

    private fun latest(r: Backend.Req): Backend.Reply {
        val release = releases[r.int("deviceType")] ?: return Backend.Reply(0, "暂无新版本")
        return Backend.Reply(0, "获取成功", JsonObject().apply {
            addProperty("versionCode", release.versionCode)
            addProperty("minVersionCode", release.minVersionCode)
            addProperty("versionName", release.versionName)
            addProperty("downloadUrl", "${Backend.baseUrl}/files/${release.file}")
            addProperty("htmlVersion", 0)
            addProperty("htmlDownloadUrl", "")
            addProperty("htmlSilentUpdate", 0)
            addProperty("versionComments", release.comments)
            addProperty("isDebug", 0)
            addProperty("deviceId", release.deviceType)
        })
    }

    /** Test hook: publishes a release whose package is `size` random bytes; returns those bytes. */
    fun publishForTest(deviceType: Int, versionCode: Int, minVersionCode: Int, versionName: String,
                       comments: String, size: Int): ByteArray = synchronized(Backend.lock) {
        val bytes = ByteArray(size).also { Backend.random.nextBytes(it) }
        val file = "fs-$deviceType-$versionCode.apk"
        Backend.files[file] = bytes
        releases[deviceType] = Release(deviceType, versionCode, minVersionCode, versionName, comments, file)
        bytes
    }

    override fun reset() {
        Backend.files.keys.removeAll { it.endsWith(".apk") }
        releases.clear()
    }
}
