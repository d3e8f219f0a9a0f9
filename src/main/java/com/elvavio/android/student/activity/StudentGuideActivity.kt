/*
 * Shows three local intro images in a banner and leaves for StudentMainActivity when the user
 * skips or reaches the last page. XiYouHelper.launchApp() runs as soon as the view is set up; the
 * launch button appears only once page index 2 is selected and reuses the skip button's click.
 */
package com.elvavio.android.student.activity

import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.bgabanner.BGALocalImageSize

import com.blankj.utilcode.util.ActivityUtils
import com.lantabex.android.xiyou.R
import com.elvavio.android.app.helper.XiYouHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick

import kotlinx.android.synthetic.main.activity_student_guide.*

class StudentGuideActivity : BaseActivity() {
    override fun onInitView() {
        super.onInitView()
        XiYouHelper.launchApp()

        // Declares the images as 1080 by 1920 for the banner's scaling.
        val size = BGALocalImageSize(1080, 1920, 1080f, 1920f)
        banner.setData(size, ImageView.ScaleType.CENTER_CROP, R.drawable.ic_sp1, R.drawable.ic_sp2, R.drawable.ic_sp3)
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Index 2 is the third and last image; once shown, the button stays visible even
                // after swiping back.
                if (position == 2) {
                    launchBtn.visibility = View.VISIBLE
                }
            }

        })
        skipBtn.onClick {
            ActivityUtils.startActivity(StudentMainActivity::class.java)
            // Finishing keeps back from returning to the guide.
            finish()
        }

        launchBtn.onClick {
            // Goes through the same path as skipping.
            skipBtn.performClick()
        }

    }

    override fun onGetContentView() = R.layout.activity_student_guide
}
