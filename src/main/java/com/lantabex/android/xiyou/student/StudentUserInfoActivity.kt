/*
 * Shows the student's profile and saves each change through updatePersonalInfo. The profile loads
 * in loadUser, and bindUser fills the views from it. Edits come back in three ways: as results of
 * edit screens in onActivityResult, from pickers that call the service themselves, and as EventBus
 * events from the school and major screens. Whether the name, school, number and level can be
 * changed depends on the user's status, read once in bindUser. checkShowSubmitBtn reads the text
 * of those views, not the User, to decide whether the roll-check submit button shows.
 */
package com.lantabex.android.xiyou.student

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.School
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.lantabex.android.xiyou.teacher.User
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.elvavio.android.app.SelectedMajorFinish
import com.elvavio.android.app.SelectedSchoolFinish
import com.elvavio.android.app.helper.DialogHelper
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.app.model.SchoolRollR
import com.elvavio.android.app.model.UpdatePersonalInfoRequest
import com.elvavio.android.app.ui.SelectMajorActivity
import com.elvavio.android.app.ui.SelectSchoolActivity
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.event.SchoolInfoFilledEvent
import com.elvavio.android.student.util.onClick

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_student_user_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class StudentUserInfoActivity : BaseActivity() {

    /**
     * Set only after a picked school is saved in onSelectedSchoolFinish. Its id goes to
     * checkSchoolRoll, so the check sends a null id unless a school was picked and saved while
     * this screen was open.
     */
    var school: School? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_user_info)

        StudentActionBarHelper.init(mThis, "我的资料")
        // The progress bar shown by loadUser is closed in bindUser on success, or in onFailure.
        loadUser()

        avatar_container.onClick {
            ActivityUtils.startActivity(ChangeAvatarActivity::class.java)
        }
        nick_name_container.onClick {
            // This passes 1 and the current nickname as the starting value. Nothing here writes
            // the edited nickname back. If a RESULT_OK comes back under a request code other than
            // 666, 777 or 10005, onActivityResult reloads the whole user instead.
            StudentEditInfoActivity.start(mThis as Activity,
                1,
                nick_name.text.toString())
        }
        sex_container.onClick {
            StudentEditInfoActivity.start(mThis as Activity,
                2,
                sex.text.toString())
        }

        bind_account.onClick {
            ActivityUtils.startActivity(AccountBindActivity::class.java)
        }

        // This stays clickable whatever the status. The chosen major comes back as a
        // SelectedMajorFinish event.
        majorTxt.onClick { ActivityUtils.startActivity(SelectMajorActivity::class.java) }

        birthdayContainer.onClick {

            val startDate = Calendar.getInstance()
            // Date(0) is the epoch, so the picker allows dates from then up to today.
            startDate.time = Date(0)


            // The type array turns on only the year, month and day wheels.
            TimePickerView.Builder(mThis, object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    ProgressBarHelper.show(mThis as Activity)
                    // The birthday is sent as epoch milliseconds. The label changes only after the
                    // server accepts it.
                    Si.getService().updatePersonalInfo(UpdatePersonalInfoRequest(birthday = date.time))
                        .enqueue(object : ResultCallback<Any>() {
                            override fun onResponse(result: Result<Any>) {
                                ToastUtils.showShort("修改成功")
                                ProgressBarHelper.dismiss(mThis as Activity)
                                // Only year and month are shown, so a pick of 15 May 2001 shows as
                                // "2001.05" even though the day was saved.
                                birthdayTxt.text = TimeUtils.millis2String(date.time, SimpleDateFormat("yyyy.MM",
                                    Locale.getDefault()))
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarHelper.dismiss(mThis as Activity)
                                ToastUtils.showShort(msg)
                            }
                        })
                }
            })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setDate(Calendar.getInstance())
                .setRangDate(startDate, Calendar.getInstance())
                .build()
                .show()
        }

    }

    private fun loadUser() {
        ProgressBarHelper.show(mThis as Activity)
        Si.getService().getPersonalInfo()
            .enqueue(object : ResultCallback<User>() {
                override fun onResponse(result: Result<User>) {
                    // result.data is force-unwrapped, so a successful response with null data
                    // throws here.
                    bindUser(result.data!!)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis as Activity)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var call: Call<Result<Any>>? = null
        // 666 and 777 are the request codes the name and number editors get in bindUser. The
        // returned "KEY_INFO" text is shown first and then sent. That text stays on screen even if
        // the save fails, and a missing extra empties the view.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            nameTxt.text = (data?.getStringExtra("KEY_INFO"))
            call = Si.getService().updatePersonalInfo(UpdatePersonalInfoRequest(realName =
            nameTxt.text.toString()))
        } else if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            numberTxt.text = (data?.getStringExtra("KEY_INFO"))
            call = Si.getService().updatePersonalInfo(UpdatePersonalInfoRequest(sid =
            numberTxt.text.toString()))
        } else if (requestCode == 10005
            && resultCode == Activity.RESULT_OK) {
            // After the roll check screen reports success, other screens are told, the submit
            // button is hidden and the user is reloaded to pick up the locked state.
            EventBus.getDefault().post(SchoolInfoFilledEvent())
            ToastUtils.showShort("认证成功")
            submitBtn.visibility = View.GONE
            loadUser()
        } else {
            // Any other accepted result, such as the phone code 991 or the email codes 888 and
            // 999, reloads the user rather than reading the returned data.
            if (resultCode == Activity.RESULT_OK)
                loadUser()
        }
        // call is set only in the name and number branches, so only those two saves run here.
        // Success posts ChangeUserInfoEvent.
        call?.enqueue(object : ResultCallback<Any>() {
            override fun onResponse(result: Result<Any>) {
                ToastUtils.showShort("修改成功")
                EventBus.getDefault().post(ChangeUserInfoEvent())
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
            }
        })
        // This runs on every result, so the button reflects the text just written to nameTxt or
        // numberTxt.
        checkShowSubmitBtn()
    }

    private fun bindUser(data: User) {

        //绑定手机号
        if (!StringUtils.isTrimEmpty(data.mobile)) {
            phoneEdt.setText(data.mobile)
            // The phone change listener is attached only when a mobile exists. With no mobile,
            // bindPhone gets no listener from this method.
            bindPhone.setOnClickListener {
                val intent = Intent(mThis, ChangePhoneActivity::class.java)
                startActivityForResult(intent, 991)
            }
        }

        //绑定邮箱
        //点击跳转
        if (StringUtils.isTrimEmpty(data.email)) {
            // The email editor gets type 6 with an empty value and code 888, or the current email
            // and code 999. Neither code has its own branch in onActivityResult, so an accepted
            // result reloads the user.
            bindEmail.setOnClickListener {
                StudentEditInfoActivity.start(mThis as Activity, 6, "",
                    888)
            }
        } else {
            email.text = data.email
            bindEmail.setOnClickListener {
                StudentEditInfoActivity.start(mThis as Activity, 6,
                    email.text.toString(), 999)
            }
        }

        // This closes the progress bar from loadUser, including when loadUser ran from
        // onActivityResult.
        ProgressBarHelper.dismiss(mThis as Activity)

        // "未绑定" shows only when both mobile and email are blank. One bound value is enough for
        // "修改".
        if (StringUtils.isTrimEmpty(data.mobile) && StringUtils.isTrimEmpty(data.email)) {
            account_bind_text.text = "未绑定"
        } else {
            account_bind_text.text = "修改"
        }

        Glide.with(mThis as FragmentActivity).load(UrlUtil.getImageUrl(data.icon))
            .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .into(avatar)


        bindTextView(data.nickname, nick_name)

        // A gender outside 0, 1 and 2 leaves the text as it was.
        when (data.gender) {
            0 -> sex.text = "保密"
            1 -> sex.text = "男"
            2 -> sex.text = "女"
        }

        levelTxt.onClick {
            ProgressBarHelper.show(mThis as Activity)
            // The education list is fetched again on each click. The picker is built only after it
            // arrives.
            Si.getService().getEducationList().enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {

                    val builder = OptionsPickerView.Builder(mThis, OptionsPickerView.OnOptionsSelectListener { options1, _, _, v ->
                        //返回的分别是三个级别的选中位置
                        val selectLevel = (result.data as List<*>?)?.get(options1) as String?

                        if (data.status == 2) {
                            // With status 2 the level is saved at once. Otherwise a dialog first
                            // warns that it cannot be changed after saving, and only the positive
                            // button saves.
                            updateUseLevel(selectLevel, data)
                        } else {

                            AlertDialog.Builder(mThis).setMessage("保存后将不可修改，是否确认")
                                .setNegativeButton("我再想想", null)
                                .setPositiveButton("确定") { _, _ ->
                                    updateUseLevel(selectLevel, data)
                                }.show()
                        }
                    })
                    val pvOptions = builder.build()
                    // The raw list from the response is used as the picker's only level.
                    pvOptions.setPicker(result.data as List<*>?)
                    pvOptions.show()

                    ProgressBarHelper.dismiss(mThis as Activity)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis as Activity)
                }
            })
        }

        // A null birthday leaves the label untouched. Otherwise it uses the same "yyyy.MM" format
        // as the picker path.
        data.birthday?.let { birthdayTxt.text = TimeUtils.millis2String(it, SimpleDateFormat("yyyy.MM",
            Locale.getDefault())) }

        // With status 2 each value is shown only when non-empty, so empty fields keep the layout's
        // text. Name and number open editors whose codes 666 and 777 are matched in
        // onActivityResult.
        if (data.status == 2) {

            if (!data.realName.isNullOrEmpty())
                nameTxt.text = data.realName
            nameTxt.onClick {
                StudentEditInfoActivity.start(mThis as Activity, 3, nameTxt.text
                    .toString(),
                    666, "姓名")
            }

            if (!data.schoolName.isNullOrEmpty())
                schoolTxt.text = data.schoolName
            schoolTxt.onClick {
                // The chosen school returns as a SelectedSchoolFinish event, not as an activity
                // result.
                SelectSchoolActivity.start()
            }

            if (!data.sid.isNullOrEmpty())
                numberTxt.text = data.sid
            numberTxt.onClick {
                StudentEditInfoActivity.start(mThis as Activity, 3, numberTxt.text
                    .toString(),
                    777, "学号")
            }

            if (!data.major.isNullOrEmpty())
                majorTxt.text = data.major

            if (!data.degree.isNullOrEmpty())
                levelTxt.text = data.degree

        } else {
            // Any other status locks the roll fields: the filled marker shows, arrows are hidden,
            // and name, school and number get no click handler here. Null values are written as
            // they are.
            schoolInfoFilledImg.visibility = View.VISIBLE
            nameTxt.text = data.realName
            nameTxtArrow.visibility = View.GONE
            schoolTxt.text = data.schoolName
            schoolTxtArrow.visibility = View.GONE
            numberTxt.text = data.sid
            numberTxtArrow.visibility = View.GONE
            majorTxt.text = data.major

            levelTxt.text = data.degree
            // The level stays clickable only while empty, so it can be set once. The empty handler
            // replaces the picker click.
            if (!data.degree.isNullOrEmpty()) {
                levelTxt.onClick { }
                levelTxtArrow.visibility = View.GONE
            }
        }
        // In the locked branch the filled marker is visible, so this hides the submit button.
        checkShowSubmitBtn()
    }

    /**
     * data is the User captured by the bindUser call that set up the click, so its status decides
     * locking even if the user has been reloaded since.
     */
    fun updateUseLevel(selectLevel: String?, data: User) {


        ProgressBarHelper.show(mThis as Activity)
        Si.getService().updatePersonalInfo(UpdatePersonalInfoRequest(degree = selectLevel))
            .enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ProgressBarHelper.dismiss(mThis as Activity)
                    levelTxt.text = selectLevel
                    ToastUtils.showShort("修改成功")

                    if (data.status != 2) {
                        // After the first level save outside status 2, the click is replaced and
                        // the arrow hidden. This matches what bindUser does when a degree already
                        // exists.
                        levelTxt.onClick { }
                        levelTxtArrow.visibility = View.GONE
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis as Activity)
                }
            })
    }

    /**
     * The button shows only when the marker is hidden and name, number and school text are all
     * non-empty. For example, a name and a number with no school keep it hidden.
     */
    private fun checkShowSubmitBtn() {
        if (schoolInfoFilledImg.visibility == View.VISIBLE) {
            submitBtn.visibility = View.GONE
        } else {
            val name = nameTxt.text.toString()
            val sid = numberTxt.text.toString()
            val school = schoolTxt.text.toString()
            if (name.isNotEmpty() && school.isNotEmpty() && sid.isNotEmpty()) {
                submitBtn.visibility = View.VISIBLE
                // Each call replaces the click handler. name, sid and school are captured when
                // this method runs, but the mobile is read from phoneEdt at click time.
                submitBtn.onClick {
                    ProgressBarHelper.show(mThis as Activity)
                    val mobile = phoneEdt.text.toString()
                    Si.getService().checkSchoolRoll(this@StudentUserInfoActivity.school?.id, school, mobile,
                        name, sid)
                        .enqueue(object : ResultCallback<SchoolRollR>() {
                            override fun onResponse(result: Result<SchoolRollR>) {
                                ProgressBarHelper.dismiss(mThis as Activity)
                                // Only "0", "1" and "-1" are handled. Any other value, or null
                                // data, just closes the progress bar. "0" shows the phone error
                                // with the entered mobile and the returned old one. "1" notifies
                                // other screens and closes this one.
                                when (result.data?.result) {
                                    "0" -> {
                                        DialogHelper.showPhoneError(mThis as Activity, mobile,
                                            result.data?.oldMobile ?: "")
                                    }
                                    "1" -> {
                                        EventBus.getDefault().post(SchoolInfoFilledEvent())
                                        finish()
                                    }
                                    "-1" -> {
                                        DialogHelper.showSchoolInfoError(mThis as Activity)
                                    }
                                }
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarHelper.dismiss(mThis as Activity)
                                ToastUtils.showShort(msg)
                            }
                        })
                }
            } else {
                submitBtn.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAvatarChanged(event: ChangeAvatarEvent) {
        // The new avatar loads from the event's file with the same placeholder and circle crop as
        // bindUser.
        Glide.with(mThis as FragmentActivity).load(event.file)
            .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
            .transition(DrawableTransitionOptions().crossFade())
            .into(avatar)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedSchoolFinish(event: SelectedSchoolFinish) {
        // Runs before the save, so it still uses the old school text; it runs again once the
        // saved school is shown.
        checkShowSubmitBtn()

        ProgressBarHelper.show(mThis as Activity)
        val request = UpdatePersonalInfoRequest(
            schoolId = event.school?.id.toString(),
            schoolName = event.school?.name)
        // On success the school name and the school field are updated together, the button is
        // rechecked and other screens are told. On failure the old school text remains.
        Si.getService().updatePersonalInfo(request)
            .enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("修改成功")
                    schoolTxt.text = event.school?.name
                    this@StudentUserInfoActivity.school = event.school
                    checkShowSubmitBtn()
                    EventBus.getDefault().post(ChangeUserInfoEvent())
                    ProgressBarHelper.dismiss(mThis as Activity)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                    ProgressBarHelper.dismiss(mThis as Activity)
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedMajorFinish(event: SelectedMajorFinish) {
        // The major text is set before the request and is not reverted if it fails. No progress
        // bar is shown for this save.
        majorTxt.text = event.major.name
        Si.getService().updatePersonalInfo(UpdatePersonalInfoRequest(major = majorTxt.text.toString()))
            .enqueue(object : ResultCallback<Any>() {
                override fun onResponse(result: Result<Any>) {
                    ToastUtils.showShort("修改成功")
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)
                }
            })
    }
}
