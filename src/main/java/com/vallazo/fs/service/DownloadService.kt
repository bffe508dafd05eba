package com.vallazo.fs.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Downloads a file over HTTP into a folder for the screen bound to it. The download runs on its own
 * thread; the callback hears of it on the main thread.
 */
class DownloadService : Service() {

    private val main = Handler(Looper.getMainLooper())
    private val client = OkHttpClient()

    override fun onBind(intent: Intent): IBinder = DownloadBinder()

    inner class DownloadBinder : Binder() {
        /** Downloads url into the folder targetPath, under the last segment of the url's path. */
        fun start(url: String, targetPath: String, callback: DownloadCallback) {
            callback.onStart()
            thread(name = "download") { download(url, File(targetPath), callback) }
        }
    }

    private fun download(url: String, folder: File, callback: DownloadCallback) {
        val file = File(folder, Uri.parse(url).lastPathSegment ?: "update.apk")
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                val body = response.body!!
                val total = body.contentLength()
                main.post { callback.setMax(total) }
                folder.mkdirs()
                var done = 0L
                var percent = -1L
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            // One report per whole percent.
                            if (total > 0 && done * 100 / total != percent) {
                                percent = done * 100 / total
                                val progress = done.toFloat() / total
                                main.post { callback.onProgress(progress, total) }
                            }
                        }
                    }
                }
            }
            main.post { callback.onFinish(file) }
        } catch (e: IOException) {
            file.delete()
            main.post { callback.onError(e.message) }
        }
    }

    interface DownloadCallback {
        fun onStart()

        /** progress: the part done, from 0 to 1. */
        fun onProgress(progress: Float, totalSize: Long)

        fun setMax(totalSize: Long)

        /** The downloaded file; true when the caller took it on. */
        fun onFinish(result: File?): Boolean

        fun onError(msg: String?)

        fun onInstallAppAndAppOnForeground(file: File?): Boolean
    }

    companion object {
        fun bindService(context: Context, conn: ServiceConnection) {
            context.bindService(Intent(context, DownloadService::class.java), conn, Context.BIND_AUTO_CREATE)
        }
    }
}
