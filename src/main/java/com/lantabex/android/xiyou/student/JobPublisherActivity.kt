package com.lantabex.android.xiyou.student

import android.os.Bundle
import com.lantabex.android.xiyou.R
import com.elvavio.android.base.BaseActivity

class JobPublisherActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_publisher)
        StudentActionBarHelper.init(mThis, "职位发布者")
    }

    companion object {
        /**
         * Takes an id but opens nothing, so calling it has no effect.
         */
        fun start(id: String?){

        }
    }

}
