/*
 * A teacher fills in a new inspection on this screen and submits it. On open it loads the task
 * list, and the user then picks a task, the students, a check method, a validity period in hours
 * and minutes, and extra notification channels. These choices live in the activity's fields, which
 * the action-bar button reads and validates before it sends one request. Students come back
 * through EventBus: a sticky OnSelectStudent is posted before SelectStudentActivity starts, and
 * onSelect receives OnSelectStudentComplete on the main thread. Picking a different task clears
 * the students.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bigkoo.pickerview.OptionsPickerView
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddInspectionActivity : BaseActivity() {

    /**
     * One list instance for the whole activity: onSelect and a task change only clear and refill
     * it, and the same instance goes into both the sticky event and the submit request.
     */
    private val students = ArrayList<Student>()

    /**
     * Null until a task is picked from the loaded list; both the submit button and the student
     * picker refuse to go on while it is null.
     */
    private var task: Task? = null

    /**
     * Check method sent as is: 1 for location, 2 for photo, 3 for both, set by the radio buttons;
     * it stays 1 if none is ever checked.
     */
    private var way = 1

    /**
     * Picker entries kept as text, null until the user picks one; timeout parses them.
     */
    private var hourStr: String? = null

    private var minuteStr: String? = null

    /**
     * Rebuilt from scratch on every submit, so this initial value is only a placeholder between
     * submits.
     */
    private var notifyWays = "MAIL_"

    /**
     * Validity period in minutes, where an unpicked part counts as 0; e.g. hour "2" and minute
     * "30" give 2*60+30 = 150, and the largest is 24*60+60 = 1500.
     */
    private val timeout: Int
        get() = (if (hourStr == null) 0 else Integer.parseInt(hourStr)) * 60 + if (minuteStr == null) 0 else Integer.parseInt(minuteStr)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_inspection)

        val smsCkb = findViewById<CheckBox>(R.id.sms)
        val emailCkb = findViewById<CheckBox>(R.id.email)
        val wxCkb = findViewById<CheckBox>(R.id.wx)

        val titleEdit = findViewById<EditText>(R.id.title_edit)

        val spinner = findViewById<TextView>(R.id.spinner)

        // Checks run in the order title, task, students, timeout; the first one that fails shows a
        // toast and stops the submit.
        TeacherActionBarUtil.init(this, R.string.add_inspection, object : TeacherActionBarUtil.OnBtnClickListener {
            override fun onClick(btn: View) {
                val title = titleEdit.text.toString()
                if (StringUtils.isTrimEmpty(title)) {
                    ToastUtils.showShort("请输入查岗名称!")
                    return
                }

                if (task == null) {
                    ToastUtils.showShort("请选择要查岗的任务!")
                    return
                }

                if (students.isEmpty()) {
                    ToastUtils.showShort("请选择要查岗的对象!")
                    return
                }

                val timeout = this@AddInspectionActivity.timeout

                if (timeout == 0) {
                    ToastUtils.showShort("请设置查岗有效期!")
                    return
                }

                // Resetting here stops repeated taps after a failed request from appending the
                // same tokens again; e.g. SMS and WeChat checked give "MAIL_,SMS_,WECHAT_".
                notifyWays = "MAIL_"

                if (smsCkb.isChecked) {
                    notifyWays += ",SMS_"
                }

                if (emailCkb.isChecked) {
                    notifyWays += ",EMAIL_"
                }

                if (wxCkb.isChecked) {
                    notifyWays += ",WECHAT_"
                }

                // On success the screen finishes without dismissing the progress bar; only the
                // failure path dismisses it, so the user can try again.
                ProgressBarHelper.show(this@AddInspectionActivity)
                Si.service
                        .newInspection(
                                NewInspectionRequest(
                                        task!!.id,
                                        title,
                                        way,
                                        timeout,
                                        students,
                                        notifyWays)
                        ).enqueue(object : ResultCallback<Any?>() {
                            override fun onResponse(result: Result<Any?>) {
                                ToastUtils.showShort("新建成功!")
                                finish()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ProgressBarHelper.dismiss(this@AddInspectionActivity)
                                ToastUtils.showShort(msg)
                            }
                        })
            }
        })

        ProgressBarHelper.show(this)
        // The task list must load first: no data or a totalRows of 0 closes the screen, as does a
        // failed request.
        Si.service.listTasks(1, 1, 9999)
                .enqueue(object : ResultCallback<List<Task>>() {
                    override fun onResponse(result: Result<List<Task>>) {
                        if (result.data == null || result.totalRows == 0) {
                            ToastUtils.showShort("没有可以查岗的任务!")
                            finish()
                            return
                        }

                        val d = HashMap<String, Task?>()
                        for (task in result.data!!) {
                            d[task.title ?: ""] = task
                        }

                        // The task picker listener is attached only after the list arrives, so
                        // tapping before then does nothing.
                        findViewById<TextView>(R.id.spinner).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                KeyboardUtils.hideSoftInput(this@AddInspectionActivity)
                                val pvOptions = OptionsPickerView.Builder(this@AddInspectionActivity, object : OptionsPickerView.OnOptionsSelectListener {

                                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                                        // Switching to another task drops the students picked for the previous one
                                        if (task !== result.data!![options1]) {
                                            task = result.data!![options1]
                                            students.clear()
                                            // students is already empty here, so onSelect just
                                            // refreshes the label to a count of 0.
                                            onSelect(OnSelectStudentComplete(students))
                                        }
                                        spinner.text = task!!.title
                                    }
                                }).build()
                                // Preselects the current task; indexOf gives -1 while no task has
                                // been chosen.
                                pvOptions.setSelectOptions(result.data!!.indexOf(task))
                                pvOptions.setPicker(result.data)
                                pvOptions.show()
                            }
                        })
                        ProgressBarHelper.dismiss(this@AddInspectionActivity)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        finish()
                    }
                })

        // Only the button turning on sets way, so way always matches the last checked option.
        findViewById<RadioButton>(R.id.location).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    way = 1
                }
            }
        })

        findViewById<RadioButton>(R.id.photo).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    way = 2
                }
            }
        })

        findViewById<RadioButton>(R.id.location_and_photo).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    way = 3
                }
            }
        })

        findViewById<View>(R.id.students).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // SelectStudentActivity needs a task, passed in the bundle under the key "task".
                if (task == null) {
                    ToastUtils.showShort("请先选择要查岗的任务!")
                    return
                }
                val bundle = Bundle()
                bundle.putSerializable("task", task)
                // Posted sticky so the selection already made is still there for
                // SelectStudentActivity after it starts.
                EventBus.getDefault().postSticky(OnSelectStudent(students))
                ActivityUtils.startActivity(bundle, SelectStudentActivity::class.java)
            }
        })

        val hourView = findViewById<TextView>(R.id.hour)
        val minuteView = findViewById<TextView>(R.id.minute)

        val hours = ArrayList<String>()
        // 0..24 is inclusive, giving 25 entries, so "24" can be picked; likewise the minutes run
        // 0..60 with 61 entries.
        for (p in 0..24) {
            hours.add("" + p)
        }

        val minutes = ArrayList<String>()
        for (p in 0..60) {
            minutes.add("" + p)
        }

        hourView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val pvOptions = OptionsPickerView.Builder(this@AddInspectionActivity, object : OptionsPickerView.OnOptionsSelectListener {

                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        // options1 indexes straight into hours, since that same list is given to
                        // setPicker.
                        hourStr = hours[options1]
                        hourView.text = hourStr
                    }
                }).build()
                // indexOf(null) gives -1 before any hour has been picked.
                pvOptions.setSelectOptions(hours.indexOf(hourStr))
                pvOptions.setPicker(hours)
                pvOptions.show()
            }
        })

        minuteView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val pvOptions = OptionsPickerView.Builder(this@AddInspectionActivity, object : OptionsPickerView.OnOptionsSelectListener {

                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                        minuteStr = minutes[options1]
                        minuteView.text = minuteStr
                    }
                }).build()
                pvOptions.setSelectOptions(minutes.indexOf(minuteStr))
                pvOptions.setPicker(minutes)
                pvOptions.show()
            }
        })
    }

    /**
     * Fed by the selection screen's result and by a task change; it replaces the list's contents
     * instead of reassigning the field, so the shared instance stays the same.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onSelect(students: OnSelectStudentComplete) {
        val view = findViewById<TextView>(R.id.student)
        this.students.clear()
        // A null selects throws here; the label then shows the new count, e.g. "已选3人".
        this.students.addAll(students.selects!!)
        view.text = "已选" + students.selects!!.size + "人"
    }
}
