/*
 * Backend replacement, the "mine" tab: adding uploaded photos to the album and deleting one (the album
 * keeps 1 to 20 photos, newest first by photoId), and logout (the session's tokens answer as invalid after).
 */
package backend

import backend.Backend.Reply
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal object Mine : Area {
    const val ALBUM_MAX = 20

    override val mainCmds = mapOf(
        "user/addPhotos" to Backend.Endpoint("POST") { r ->
            val album = albumOf(r.user)
            val sent = r.params["photos"]?.takeIf { it.isJsonArray && !it.asJsonArray.isEmpty }?.asJsonArray
                ?: throw Backend.BadParam("photos")
            if (album.size() + sent.size() > ALBUM_MAX) return@Endpoint Reply(1, "您的相册已满${ALBUM_MAX}张照片")
            var next = album.maxOfOrNull { it.asJsonObject["photoId"].asLong } ?: 0
            val added = sent.map { e ->
                val o = e.asJsonObject
                val url = (o["originalUrl"] ?: o["url"])?.asString?.takeIf { it.isNotBlank() } ?: throw Backend.BadParam("photos")
                JsonObject().apply {
                    addProperty("originalUrl", url)
                    addProperty("url_320_240", (o["thumbnailUrl"] ?: o["thumbnail"])?.asString?.takeIf { it.isNotBlank() } ?: url)
                    addProperty("photoId", ++next)
                }
            }
            r.user.profile.add("photos", JsonArray().apply { (added.reversed() + album).forEach { add(it) } })
            Reply(0, "添加成功")
        },
        "file/deletePhoto" to Backend.Endpoint("POST") { r ->
            val album = albumOf(r.user)
            val id = r.str("photoId").toLongOrNull() ?: throw Backend.BadParam("photoId")
            val photo = album.firstOrNull { it.asJsonObject["photoId"].asLong == id } ?: return@Endpoint Reply(1, "照片不存在")
            if (album.size() <= 1) return@Endpoint Reply(1, "请保留一张照片吧！")
            album.remove(photo)
            Reply(0, "删除成功")
        },
        "user/logout" to Backend.Endpoint("POST") { r ->
            r.user
            Backend.closeSession(r.session!!)
            Reply(0, "已退出登录")
        },
    )

    private fun albumOf(user: Backend.Account): JsonArray =
        user.profile["photos"]?.asJsonArray ?: JsonArray().also { user.profile.add("photos", it) }

    override fun reset() {}
}
