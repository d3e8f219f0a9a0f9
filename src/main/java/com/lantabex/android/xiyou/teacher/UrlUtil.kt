package com.lantabex.android.xiyou.teacher

import com.jalsatix.android.Si

object UrlUtil {
    /**
     * Full address of a file the server gives as a path relative to the API base URL; a full
     * http(s) address is returned as it is, and a missing path gives "".
     */
    @JvmStatic
    fun getImageUrl(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        return Si.baseUrl.trimEnd('/') + "/" + path.trimStart('/')
    }
}
