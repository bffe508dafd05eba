package com.vallazo.common.util

import java.io.File

/**
 * Image file helpers.
 */
object ImageTools {
    /** Deletes every file in the folder dirPath (the folder itself stays). */
    @JvmStatic
    fun deleteAllPhoto(dirPath: String) {
        File(dirPath).listFiles()?.forEach { if (it.isFile) it.delete() }
    }
}
