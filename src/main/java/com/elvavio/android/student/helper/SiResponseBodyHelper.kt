/*
 * Keeps response body strings in SPUtils' default store under KEY plus the Request's identity
 * hash. Only that same Request object finds its entry, and clear removes every prefixed key.
 */
package com.elvavio.android.student.helper

import com.blankj.utilcode.util.SPUtils
import okhttp3.Request

object SiResponseBodyHelper {
    fun save(request: Request?, body: String) {
        SPUtils.getInstance().put("$KEY${System.identityHashCode(request)}", body)
    }

    fun load(request: Request?): String? {
        val key = "$KEY${System.identityHashCode(request)}"
        return SPUtils.getInstance().getString(key)
    }

    fun remove(request: Request?) {
        val key = getKey(request)
        SPUtils.getInstance().remove(key)
    }

    private fun getKey(request: Request?): String {
        return "$KEY${System.identityHashCode(request)}"
    }

    fun clear() {
        val sp = SPUtils.getInstance()
        sp.all.forEach {
            if (it.key.startsWith(KEY)) sp.remove(it.key)
        }
    }
}
