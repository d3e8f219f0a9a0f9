/*
 * Shows help: sets the layout and a titled action bar, then loads a fixed remote help page into
 * the layout's WebView each time the activity is created.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import com.tencent.smtt.sdk.WebView
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil

class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        TeacherActionBarUtil.init(this, R.string.help)
        findViewById<WebView>(R.id.webView).loadUrl("https://www.help-portal.example/advantage/")
    }
}
