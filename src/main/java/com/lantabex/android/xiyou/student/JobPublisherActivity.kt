/*
 * Shows the job publisher screen. onCreate sets its layout and a titled student action bar, and
 * start opens it with an "id" extra that this class does not read.
 */
package com.lantabex.android.xiyou.student

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity
import org.jetbrains.anko.bundleOf

class JobPublisherActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_publisher)
        StudentActionBarHelper.init(mThis, "职位发布者")
    }

    companion object {
        /**
         * Opens the screen of the job's publisher, whose id travels as "id".
         */
        fun start(id: String?){
            ActivityUtils.startActivity(bundleOf("id" to id), JobPublisherActivity::class.java)
        }
    }

}
