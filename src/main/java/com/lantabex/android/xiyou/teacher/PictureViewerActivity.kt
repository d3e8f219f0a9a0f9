/*
 * Opens a screen whose onCreate only sets the activity_picture_viewer layout, reading no intent
 * data and keeping no state.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity

class PictureViewerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_viewer)
    }
}
