/*
 * Backend replacement, uploads: File/UploadNotify hands out one object key per file in a bucket of its own
 * OSS-compatible store on this machine, File/AliOssSign signs the SDK's string-to-sign with the store's secret
 * (HMAC-SHA1), and the store takes path-style PUTs (/<bucket>/<objectKey>) whose Authorization matches that
 * signature, keeps the bytes and a smaller copy, and serves both at the urls it gave under /files/.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

internal object Upload : Area {
    const val BUCKET = "fs-photos"
    private const val ACCESS_KEY_ID = "fs-app"
    private const val THUMB_WIDTH = 240

    /** An object key handed out by UploadNotify; uploaded once its PUT was accepted. */
    internal class FileUpload(val id: String, val userId: Long, val objectKey: String, var uploaded: Boolean = false)

    private var secret = newSecret()
    internal val uploads = HashMap<String, FileUpload>()   // by fileUploadId
    private var refusals = 0

    override val mainCmds = mapOf(
        "File/UploadNotify" to Backend.Endpoint("POST") { notify(it) },
        "File/AliOssSign" to Backend.Endpoint("POST") { r ->
            r.user
            val data = JsonObject().apply { addProperty("signature", "OSS $ACCESS_KEY_ID:${sign(r.str("content"))}") }
            Backend.Reply(0, "签名成功", data)
        },
    )

    override fun reset() {
        uploads.clear()
        secret = newSecret()
        refusals = 0
    }

    /** Test hook: the store refuses the next n PUTs as an OSS service would (403). */
    fun refuseNextPutsForTests(n: Int) = synchronized(Backend.lock) { refusals = n }

    fun url(objectKey: String) = "${Backend.baseUrl}/files/$BUCKET/$objectKey"

    fun thumbnailUrl(objectKey: String) = url("$objectKey.thumb.jpg")

    private fun notify(r: Backend.Req): Backend.Reply {
        val user = r.user
        val list = Backend.gson.fromJson(r.str("fileUploads"), JsonArray::class.java) ?: throw Backend.BadParam("fileUploads")
        val files = JsonArray()
        for (item in list) {
            val name = item.asJsonObject.get("fileName")?.asString ?: throw Backend.BadParam("fileName")
            val ext = name.substringAfterLast('.', "jpg").lowercase()
            val upload = FileUpload(UUID.randomUUID().toString(), user.userId, "u${user.userId}/${UUID.randomUUID()}.$ext")
            uploads[upload.id] = upload
            files.add(JsonObject().apply {
                addProperty("fileUploadId", upload.id)
                addProperty("url", url(upload.objectKey))
                addProperty("objectKey", upload.objectKey)
                addProperty("endPoint", Backend.baseUrl)
                addProperty("bucketName", BUCKET)
                addProperty("imgWidth", 0)
                addProperty("imgHeight", 0)
                addProperty("thumbnailUrl", thumbnailUrl(upload.objectKey))
            })
        }
        return Backend.Reply(0, "获取成功", JsonObject().apply { add("files", files) })
    }

    override fun serve(ex: HttpExchange): Boolean {
        val path = ex.requestURI.path
        if (ex.requestMethod != "PUT" || !path.startsWith("/$BUCKET/")) return false
        val body = ex.requestBody.readBytes()
        val objectKey = path.removePrefix("/$BUCKET/")
        val status = synchronized(Backend.lock) {
            val upload = uploads.values.firstOrNull { it.objectKey == objectKey }
            when {
                // A PUT to a key that UploadNotify never handed out gets 404 here, while OSS
                // stores an object under any key the request's signature covers.
                upload == null -> 404
                // Only the path is used as the signed resource, so sub-resources in the query
                // string, which OSS includes in its string-to-sign, are left out. No clock-skew
                // check is made on the Date header, which OSS enforces.
                ex.requestHeaders.getFirst("Authorization") != "OSS $ACCESS_KEY_ID:${sign(stringToSign(ex, path))}" -> 403
                refusals > 0 -> { refusals--; 403 }
                else -> {
                    Backend.files["$BUCKET/$objectKey"] = body
                    Backend.files["$BUCKET/$objectKey.thumb.jpg"] = thumbnail(body)
                    upload.uploaded = true
                    200
                }
            }
        }
        if (status == 200) {
            // The ETag here is the name-based UUID that Java derives from the body's MD5, not the
            // upper-case hex MD5 that OSS returns for a simple PUT.
            ex.responseHeaders.set("ETag", "\"${UUID.nameUUIDFromBytes(body)}\"")
            ex.responseHeaders.set("x-oss-request-id", UUID.randomUUID().toString())
            ex.sendResponseHeaders(200, -1)
        } else {
            val xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>${if (status == 403) "AccessDenied" else "NoSuchUpload"}</Code>" +
                "<Message>refused</Message><RequestId>${UUID.randomUUID()}</RequestId><HostId>127.0.0.1</HostId></Error>"
            val bytes = xml.toByteArray()
            ex.responseHeaders.set("Content-Type", "application/xml")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
        return true
    }

    /** The OSS string-to-sign of a request: verb, Content-MD5, Content-Type, Date, x-oss- headers, resource. */
    private fun stringToSign(ex: HttpExchange, resource: String): String {
        val h = ex.requestHeaders
        val ossHeaders = h.entries.filter { it.key.lowercase().startsWith("x-oss-") }
            .map { it.key.lowercase() to it.value.joinToString(",").trim() }
            .sortedBy { it.first }
            .joinToString("") { "${it.first}:${it.second}\n" }
        return listOf(ex.requestMethod, h.getFirst("Content-MD5").orEmpty(), h.getFirst("Content-Type").orEmpty(),
            h.getFirst("Date").orEmpty()).joinToString("\n") + "\n" + ossHeaders + resource
    }

    private fun sign(content: String): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
        return Base64.getEncoder().encodeToString(mac.doFinal(content.toByteArray(Charsets.UTF_8)))
    }

    private fun newSecret() = ByteArray(20).also { Backend.random.nextBytes(it) }

    /** A copy THUMB_WIDTH wide (the bytes themselves when they are no image ImageIO reads). */
    private fun thumbnail(bytes: ByteArray): ByteArray {
        val img = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return bytes
        val w = minOf(THUMB_WIDTH, img.width)
        val h = maxOf(1, img.height * w / img.width)
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply { drawImage(img, 0, 0, w, h, null); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(out, "jpg", it) }.toByteArray()
    }
}
