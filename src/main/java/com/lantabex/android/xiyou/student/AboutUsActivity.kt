/*
 * Shows the about screen with the action bar titled 关于我们, and fills the version view from the
 * installed app's version name and code.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity

class AboutUsActivity : BaseActivity(){
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        StudentActionBarHelper.init(mThis, "关于我们")

        // Formatted as V<name>(<code>), so name 1.2.0 and code 12 give V1.2.0(12).
        findViewById<TextView>(R.id.version).text = "V${AppUtils.getAppVersionName()}(${AppUtils.getAppVersionCode()})"
    }
}
