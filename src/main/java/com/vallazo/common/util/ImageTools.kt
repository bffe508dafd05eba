package com.vallazo.common.util

import java.io.File

object ImageTools {
    /** Deletes the files in dirPath; the folder stays. */
    @JvmStatic
    fun deleteAllPhoto(dirPath: String) {
        File(dirPath).listFiles()?.forEach { if (it.isFile) it.delete() }
    }
}
