package com.elvavio.android.app.helper

import com.blankj.utilcode.util.PathUtils

object FileHelper {
    /**
     * Folder for files the app writes itself (e.g. signature images before upload): the app's
     * external files folder, or its internal one when no external storage is mounted.
     */
    val FILE_PATH: String
        get() = PathUtils.getExternalAppFilesPath().ifEmpty { PathUtils.getInternalAppFilesPath() }
}
