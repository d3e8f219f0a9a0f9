/*
 * Holds app-wide session actions: choosing the start screen by user type, a press-back-twice
 * guard, logout, and a cached school. Logout chains two service calls, clearToken then logout.
 * Only when both succeed does it sign off analytics, chat and IM, clear the local user, and open
 * the login screen in a cleared task. The logouting flag blocks a second logout while one is
 * running. The school is kept in memory and mirrored as JSON in shared preferences.
 */
package com.elvavio.android.app.helper

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.R
import com.sobot.chat.SobotApi
import com.tencent.TIMCallBack
import com.tencent.qcloud.presentation.business.LoginBusiness
import com.tencent.qcloud.presentation.event.MessageEvent
import com.tencent.qcloud.timchat.model.FriendshipInfo
import com.tencent.qcloud.timchat.model.GroupInfo
import com.tencent.qcloud.timchat.model.UserInfo
import com.tencent.qcloud.tlslibrary.service.TlsBusiness
import com.lantabex.android.xiyou.teacher.School
import com.umeng.analytics.MobclickAgent
import com.jalsatix.android.Si
import com.elvavio.android.app.DataStore
import com.elvavio.android.app.model.LaunchAppFirstTimeInfo
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.ui.LoginActivity2
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.activity.StudentGuideActivity
import com.elvavio.android.student.activity.StudentMainActivity
import com.elvavio.android.teacher.activity.TeacherMainActivity

object XiYouHelper {
	fun launchApp() {
		// Stores a row for the current version code; isLaunchAppFirstTime looks for that row.
		DataStore.daoSession?.launchAppFirstTimeInfoDao?.insert(LaunchAppFirstTimeInfo(AppUtils.getAppVersionCode()))
	}

	/**
	 * 当前版本是否首次启动APP
	 */
	private fun isLaunchAppFirstTime():
			Boolean {
		val result = com.elvavio.android.app.DataStore.daoSession?.launchAppFirstTimeInfoDao?.queryBuilder()
      ?.where(com.lantabex.xiyou.android.greendao.LaunchAppFirstTimeInfoDao
          .Properties.VersionCode.eq(AppUtils.getAppVersionCode()))
		// A null query, such as when there is no dao session, gives false here, so the guide is
		// skipped.
		if (result?.count() == 0L) {
			return true
		}
		return false
	}

	fun startMainActivity() {
		when (UserHelper.getUser()?.userType) {
			// Type 1 opens the teacher main screen. A null user or any type other than 1, 2 or 5
			// only gets a toast.
			1 -> ActivityUtils.startActivity(TeacherMainActivity::class.java,
          R.anim.fade_in, com.lantabex.android.xiyou.R.anim.fade_out)
			// Types 2 and 5 open the guide only while no launch row exists for the current version
			// code; otherwise they open the student main screen.
			2, 5 -> if (!isLaunchAppFirstTime()) {
				ActivityUtils.startActivity(StudentMainActivity::class.java,
            R.anim.fade_in, com.lantabex.android.xiyou.R.anim.fade_out)
			} else {
				ActivityUtils.startActivity(
						StudentGuideActivity::class.java, R.anim.fade_in, com.lantabex.android.xiyou.R.anim.fade_out)
			}
			else -> ToastUtils.showShort("用户类型<${UserHelper.getUser()?.userType}>无法使用APP,请联系管理员")
		}
	}

	private var canBack = false

	fun canGoBack(poster: View): Boolean {
		if (!canBack) {
			ToastUtils.showShort("再次点击返回以退出!")
			canBack = true
			// The first press arms canBack and returns false. A second press within 1500 ms
			// returns true, and after that the reset posted on the view disarms it.
			poster.postDelayed({ canBack = false }, 1500)
			return false
		}
		return true
	}

	var logouting = false

	fun logout(activity: BaseActivity) {
		// Returns early while a logout is running or when no token is stored, so repeated taps
		// send no duplicate requests.
		if (logouting || !UserHelper.isLogin()) return

		ProgressBarHelper.show(activity)
		logouting = true
		// clearToken must succeed before logout is sent. Either failure calls resetLogoutBtn,
		// which clears the flag and hides the progress bar so the user can try again.
		Si.getService().clearToken(1).enqueue(object : ResultCallback<Any>() {
			override fun onResponse(result: Result<Any>) {
				Si.getService().logout().enqueue(object : ResultCallback<Any>() {
					override fun onResponse(result: Result<Any>) {
						MobclickAgent.onProfileSignOff()

						//2.登出腾讯IM
						LoginBusiness.logout(object : TIMCallBack {
							override fun onError(code: Int, desc: String) {
							}

							override fun onSuccess() {
							}
						})
						SPUtils.getInstance().put("deviceToken", "")

						// TlsBusiness.logout runs only while an id is set. The id is then cleared,
						// along with the message, friend and group caches.
						if (UserInfo.getInstance().id != null) {
							TlsBusiness.logout(UserInfo.getInstance().id)
						}
						UserInfo.getInstance().id = null
						MessageEvent.getInstance().clear()
						FriendshipInfo.getInstance().clear()
						GroupInfo.getInstance().clear()

						//3.数据库db删除


						UserHelper.logout()

						//4.智齿客服 Logout
						SobotApi.exitSobotChat(activity)

						// CLEAR_TASK together with NEW_TASK removes every activity in the task, so
						// back cannot return to a logged-in screen.
						val intent = Intent(activity.applicationContext, LoginActivity2::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
						ActivityUtils.startActivity(activity, intent, com.lantabex.android.xiyou.R.anim.no, com.lantabex.android.xiyou.R.anim.no)
						activity.finish()
						// The flag is cleared only after navigation. On success the progress bar
						// is not dismissed, because the activity finishes.
						logouting = false
					}

					override fun onFailure(code: Int, msg: String) {
						resetLogoutBtn(msg, activity)
					}
				})
			}

			override fun onFailure(code: Int, msg: String) {
				resetLogoutBtn(msg, activity)
			}
		})
	}

	internal fun resetLogoutBtn(msg: String, activity: BaseActivity) {
		logouting = false
		ToastUtils.showLong(msg)
		ProgressBarHelper.dismiss(activity)
	}

	var school: School? = null
		get() {
			// When nothing is cached in memory, returns the school parsed from the JSON under
			// KEY_SCHOOL. That parsed value is not saved into field, so every such read parses it
			// again.
			return field ?: return GsonUtils
						.fromJson(SPUtils.getInstance().getString("KEY_SCHOOL"),
									School::class.java)
		}
		set(value) {
			field = value
			// Persists the assigned value itself, so a null is stored too and is not replaced by the
			// stored fallback.
			SPUtils.getInstance().put("KEY_SCHOOL", GsonUtils.toJson(value))
		}
}
