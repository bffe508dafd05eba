package com.vallazo.common.util

import android.graphics.Bitmap
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream

/**
 * Image file helpers.
 */
object ImageTools {
    /** Deletes every file in the folder dirPath (the folder itself stays). */
    @JvmStatic
    fun deleteAllPhoto(dirPath: String) {
        File(dirPath).listFiles()?.forEach { if (it.isFile) it.delete() }
    }

    /** The bitmap turned clockwise by degree degrees (the same bitmap when there is nothing to turn). */
    @JvmStatic
    fun rotateBitmapByDegree(bitmap: Bitmap, degree: Int): Bitmap {
        if (degree % 360 == 0) return bitmap
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Saves the bitmap as a JPEG named photoName in dirPath (made if missing); false when that fails. */
    @JvmStatic
    fun savePhotoToSDCard(bitmap: Bitmap, dirPath: String, photoName: String): Boolean {
        return try {
            File(dirPath).mkdirs()
            FileOutputStream(File(dirPath, photoName)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
