package com.vallazo.fs.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.util.concurrent.Executors

/**
 * Loads pictures from local storage into image views off the main thread, scaled down to a width.
 */
class AlxImageLoader(context: Context) {
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * @param square crop to a width x width square
     * @param useCache keep the bitmap in memory for the next bind
     */
    fun setAsyncBitmapFromSD(path: String, imageView: ImageView, width: Int, isVideo: Boolean, square: Boolean, useCache: Boolean) {
        val key = "$path#$width#$square"
        // The tag keeps a recycled view from showing a picture that finished loading for its old item.
        imageView.tag = key
        cache.get(key)?.let { imageView.setImageBitmap(it); return }
        imageView.setImageDrawable(null)
        executor.execute {
            val bitmap = (if (isVideo) ThumbnailUtils.createVideoThumbnail(path, 1) else decode(path, width))
                    ?.let { if (square) ThumbnailUtils.extractThumbnail(it, width, width) else it } ?: return@execute
            if (useCache) cache.put(key, bitmap)
            mHandler.post { if (imageView.tag == key) imageView.setImageBitmap(bitmap) }
        }
    }

    private fun decode(path: String, width: Int): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        options.inJustDecodeBounds = false
        options.inSampleSize = 1
        while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) options.inSampleSize *= 2
        return BitmapFactory.decodeFile(path, options)
    }

    companion object {
        private val executor = Executors.newFixedThreadPool(2)
        private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 16).toInt()) {
            override fun sizeOf(key: String, value: Bitmap) = value.byteCount
        }
    }
}
