/*
 * Click handler that opens a dialog with a text field and, when the confirm button is pressed,
 * loads the typed address in the host activity's webView with the current user's token sent as a
 * "token" header.
 */
package com.lantabex.android.xiyou.student

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.tencent.smtt.sdk.WebView
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.helper.UserHelper

/**
 * 弹出输入框，将输入的网址带上用户token在webView中加载
 */
internal class UrlInputClick(val activity: WebViewActivity) : (View) -> Unit {

    override fun invoke(v: View) {
        val urlEdt = EditText(activity.mThis)
        AlertDialog.Builder(activity.mThis).setView(urlEdt).setNegativeButton("取消", null).setPositiveButton("确定") { _, _ ->
            val url = urlEdt.text.toString()

            activity.findViewById<WebView>(R.id.webView).loadUrl(url, mapOf("token" to UserHelper.getUser()?.token))

        }.show()
    }
}
