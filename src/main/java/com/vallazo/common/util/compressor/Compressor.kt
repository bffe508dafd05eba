/*
 * compressToFile reads the image bounds first and picks a power-of-two sample size that keeps the
 * decoded image at least the target size. It decodes, scales down exactly if the image is still
 * too large, then writes a new timestamp-named JPEG. The Observable form defers that work until
 * subscription, and Builder.build is the only way to make an instance.
 */
package com.vallazo.common.util.compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import rx.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Scales a photo down to fit maxWidth x maxHeight and writes it as a JPEG into the destination folder.
 */
class Compressor private constructor(private val builder: Builder) {

    fun compressToFile(file: File): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("无法读取图片：${file.name}")
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        // Example with the default 720x1280 box: a 3000x4000 photo still gives 1500x2000 at size
        // 2, so the size becomes 2; size 4 would give 1000 < 1280 in height, so 2 stays.
        while (bounds.outWidth / (options.inSampleSize * 2) >= builder.maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= builder.maxHeight) options.inSampleSize *= 2
        var bitmap = BitmapFactory.decodeFile(file.path, options) ?: throw IOException("无法读取图片：${file.name}")
        // For the 1500x2000 decode above, the scale is min(1, 0.48, 0.64) = 0.48, giving 720x960;
        // an image already inside the box keeps scale 1 and is not rescaled.
        val scale = minOf(1f, builder.maxWidth.toFloat() / bitmap.width, builder.maxHeight.toFloat() / bitmap.height)
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
        }
        val dir = File(builder.destinationDirectoryPath)
        dir.mkdirs()
        // The millisecond prefix makes a later compression of the same source write a new file
        // instead of overwriting the earlier one.
        val out = File(dir, "${System.currentTimeMillis()}_${file.nameWithoutExtension}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, builder.quality, it) }
        return out
    }

    /**
     * fromCallable runs compressToFile only on subscription, on the subscriber's scheduler, and
     * delivers its IOException as onError.
     */
    fun compressToFileAsObservable(file: File): Observable<File> = Observable.fromCallable { compressToFile(file) }

    class Builder(context: Context?) {
        /**
         * Defaults are a 720x1280 box and JPEG quality 80; only the folder has a setter.
         */
        internal var maxWidth = 720
        internal var maxHeight = 1280
        internal var quality = 80
        internal var destinationDirectoryPath = context?.cacheDir?.path ?: ""

        fun setDestinationDirectoryPath(path: String): Builder {
            destinationDirectoryPath = path
            return this
        }

        fun build() = Compressor(this)
    }
}
