package com.vallazo.fs.util

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * The app's cache: its internal and external cache folders.
 */
object DataCleanManager {

    fun getTotalCacheSize(context: Context): String =
            formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long =
            if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0 else file.length()

    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        return when {
            size == 0L -> "0K"
            kb < 1024 -> String.format(Locale.US, "%.1fK", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.1fM", kb / 1024)
            else -> String.format(Locale.US, "%.1fG", kb / 1024 / 1024)
        }
    }
}
