package com.jalsatix.android

import android.content.Context
import android.os.Looper
import com.bumptech.glide.Glide
import java.io.File
import java.math.BigDecimal

/**
 * Size and clearing of Glide's image caches (memory and the disk cache folder).
 */
class GlideCacheUtil private constructor() {

    companion object {
        private val instance = GlideCacheUtil()

        @JvmStatic
        fun getInstance(): GlideCacheUtil = instance
    }

    /**
     * Bytes held in Glide's disk cache folder.
     */
    fun getCacheSize(context: Context): Long {
        return try {
            folderSize(Glide.getPhotoCacheDir(context) ?: return 0L)
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * The disk cache size for display, e.g. "0.0B", "12.35KB", "3.2MB".
     */
    fun getCacheSizeString(context: Context): String = formatSize(getCacheSize(context).toDouble())

    /**
     * Clears the memory cache (on the main thread) and the disk cache (on a worker thread).
     */
    fun clearImageAllCache(context: Context) {
        val appContext = context.applicationContext
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory()
            Thread { Glide.get(appContext).clearDiskCache() }.start()
        } else {
            Glide.get(appContext).clearDiskCache()
        }
    }

    private fun folderSize(file: File): Long {
        if (!file.exists()) return 0L
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0L
    }

    private fun formatSize(size: Double): String {
        val kb = size / 1024
        if (kb < 1) return "${size}B"
        val mb = kb / 1024
        if (mb < 1) return BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
        val gb = mb / 1024
        if (gb < 1) return BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
        val tb = gb / 1024
        if (tb < 1) return BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
        return BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
    }
}
