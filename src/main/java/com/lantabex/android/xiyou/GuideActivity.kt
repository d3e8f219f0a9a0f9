/*
 * Runs a three-image welcome banner and then sends the user either to login or to the teacher or
 * student home screen. The "go_to" button appears only once the third page is selected, and its
 * click is forwarded to the "go" button, so both buttons lead into go(). go() checks the saved
 * token first. With no token it opens login; with a token it asks the server for the user and
 * picks a home screen from the returned user type.
 */
package com.lantabex.android.xiyou

import com.elvavio.android.app.ui.LoginActivity2
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import android.view.View
import android.widget.ImageView

import cn.bingoogolapple.bgabanner.BGALocalImageSize

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.student.StudentMainActivity
import com.lantabex.android.xiyou.teacher.ActionBarUtil
import com.lantabex.android.xiyou.teacher.BaseActivity
import com.lantabex.android.xiyou.teacher.MainActivity
import com.elvavio.android.app.model.Result
import com.lantabex.android.xiyou.teacher.ResultCallback
import com.jalsatix.android.Si

import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        ActionBarUtil.dismiss(mThis)
        BarUtils.transparentStatusBar(mThis)

        var localImageSize = BGALocalImageSize(1080, 1920, 1080f, 1920f)
        banner.setData(localImageSize, ImageView.ScaleType.CENTER_CROP, R.drawable.ic_sp1, R.drawable.ic_sp2, R.drawable.ic_sp3)

        // viewPager 滑动监听
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position 2 is the last of the three drawables. Nothing hides the button again,
                // so it stays visible if the user swipes back.
                if (position == 2) {
                    go_to.visibility = View.VISIBLE
                }

            }
        })

        go.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Disabling the tapped view keeps repeated taps from starting several logins or
                // user-info requests.
                v.isEnabled = false
                go()
            }
        });

        go_to.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                // Delegating to "go" keeps one navigation path for both buttons.
                go.performClick()
            }
        })

    }

    private fun go(){
        var token :String = SPUtils.getInstance().getString("token");
        // A missing or whitespace-only token counts as logged out.
        if (StringUtils.isTrimEmpty(token)){
            ActivityUtils.startActivity(LoginActivity2::class.java, R.anim.no, R.anim.no)
            finish()
        }else{
            Si.getInstance().service.userInfoOld().enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>?) {
                    // userType 1 opens the teacher MainActivity and 2 opens StudentMainActivity.
                    // Any other value, or a null result or user, opens nothing, but the guide
                    // still finishes.
                    when (result?.user?.userType){
                        1 -> ActivityUtils.startActivity(MainActivity::class.java)
                        2 -> ActivityUtils.startActivity(StudentMainActivity::class.java)
                    }
                    finish()

                }

                // On failure only a toast is shown and the guide stays open.
                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
        }
    }
}
