/*
 * Builds and submits a new task from the teacher's input: name, description, practice type,
 * arrangement mode, groups and notice channels. The views and pickers write into shared state:
 * `task`, `type`, `enrollStart`/`enrollEnd` and the task-level `info`. Groups live in
 * `taskGroups`, which the adapter shows between a header and footers moved out of the layout. On
 * start, practice types load first; a failure or an empty list closes the screen, and success
 * switches to plan mode. The action-bar button then validates everything, builds an
 * `EditTaskRequest` and sends it. Student selection goes out as a sticky EventBus post of `info`
 * and returns through `onSelect`.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener
import com.bigkoo.pickerview.TimePickerView
import com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewTaskActivity : BaseActivity() {
  /**
   * Adapter items; only `TaskGroup` entries count as groups, and each one's sub-item 0 is the
   * `TaskGroupInfo` that gets validated and submitted.
   */
  internal val taskGroups = TaskGroupList()
  /**
   * Task-level student selection used in sign-up mode; `groupId` -1 is what `onSelect` checks to
   * tell it from per-group infos. It is replaced whenever a practice type is accepted.
   */
  internal var info: TaskGroupInfo = TaskGroupInfo(-1)
  internal val task = Task()

  internal var adapter: NewTaskGroupAdapter? = null

  /**
   * 报名开始时间
   */
  internal var enrollStart: Calendar? = null

  /**
   * 报名结束时间
   */
  internal var enrollEnd: Calendar? = null

  /**
   * Filled by the initial `listPracticeWay()` call; the type picker's option index points into
   * this list.
   */
  internal var practiceTypes: List<PracticeType>? = null

  /**
   * Set only after the server returns at least one practice way for the chosen type.
   */
  internal var type: PracticeType? = null

  /**
   * Rebuilt on each submit from "MAIL_" with a comma-joined entry per checked box, e.g. SMS and
   * WeChat checked gives "MAIL_,SMS_,WECHAT_".
   */
  internal var noticeWay = "MAIL_"

  private var backDialog: AlertDialog? = null

  @SuppressLint("SetTextI18n")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_new_task)

    val nameEdit = findViewById<EditText>(R.id.name_edit)
    val descEdit = findViewById<EditText>(R.id.title_edit)
    val sms = findViewById<CheckBox>(R.id.sms)
    val email = findViewById<CheckBox>(R.id.email)
    val wx = findViewById<CheckBox>(R.id.wx)

    // Checks run in a fixed order and stop at the first failure with a toast, so nothing is sent
    // until every check passes.
    TeacherActionBarUtil.init(this, R.string.new_task, object : TeacherActionBarUtil.OnBtnClickListener {
      override fun onClick(btn: View) {
        val name = nameEdit.text.toString()
        if (StringUtils.isTrimEmpty(name)) {
          ToastUtils.showShort("任务名称不能为空!")
          return
        }
        task.title = name

        val desc = descEdit.text.toString()
        task.description = desc

        if (type == null) {
          ToastUtils.showShort("请选择实习类型!")
          return
        }
        task.typeId = type!!.id

        // Sign-up mode (2) needs both enrollment dates and at least one student in `info`; those
        // students become the task's student list. Plan mode skips this block.
        if (task.arrangeType == 2) {
          if (enrollStart == null || enrollEnd == null) {
            ToastUtils.showShort("请选择报名起止时间!")
            return
          }
          if (info.selectStudents.size == 0) {
            ToastUtils.showShort("请选择要添加的学生!")
            return
          }
          task.taskStudentList = info.selectStudents
        }

        val list = ArrayList<TaskGroupInfo>()
        // Each group needs a name, at least one time range and a mode name, and in plan mode (1)
        // also its own students.
        for (entity in taskGroups) {
          if (entity is TaskGroup) {
            val group = (entity).getSubItem(0)
            group.attaches = group.attaches
            if (StringUtils.isTrimEmpty(group.groupName)) {
              ToastUtils.showShort("请设置所有分组的名称!")
              return
            }
            if (group.taskTimeRanges!!.size == 0) {
              ToastUtils.showShort("请设置所有分组的实习时间")
              return
            }
            if (task.arrangeType == 1 && group.selectStudents.size == 0) {
              ToastUtils.showShort("请设置所有分组的实习学生!")
              return
            }
            if (StringUtils.isTrimEmpty(group.modeName)) {
              ToastUtils.showShort("请设置所有分组的实习方式!")
              return
            }
            list.add(group)
          }
        }
        task.taskGroupVOList = list
        // The button stays disabled while the request is pending; `onFailure` re-enables it and
        // hides the progress, and success closes the screen.
        ProgressBarHelper.show(this@NewTaskActivity)
        TeacherActionBarUtil.getTextBtn(mThis).isEnabled = false
        noticeWay = "MAIL_"
        if (sms.isChecked) {
          noticeWay += ",SMS_"
        }
        if (email.isChecked) {
          noticeWay += ",EMAIL_"
        }
        if (wx.isChecked) {
          noticeWay += ",WECHAT_"
        }

        val request = EditTaskRequest(task.arrangeType, task.enrollStartTime,
            task.enrollEndTime, task.title, task.typeId, task.description, task.taskStudentList,
            task.taskGroupVOList, noticeWay)

        Si.service.editTask(request).enqueue(object : ResultCallback<Any>() {
          override fun onResponse(result: Result<Any>) {
            ToastUtils.showShort("新建任务成功!")
            finish()
          }

          override fun onFailure(code: Int, msg: String) {
            ToastUtils.showShort(msg)
            TeacherActionBarUtil.getTextBtn(mThis).isEnabled = true
            ProgressBarHelper.dismiss(this@NewTaskActivity)
          }
        })
      }
    })
    val startView = findViewById<TextView>(R.id.start_enroll)
    val endView = findViewById<TextView>(R.id.end_enroll)

    // Set before the first group is made, so that group's info starts with arrangement 2.
    task.arrangeType = 2
    startView.setOnClickListener {
      TimePickerView.Builder(this@NewTaskActivity, OnTimeSelectListener { date, v ->

        date.seconds = 0
        // The time of day is cleared before the `Calendar` is built and compared with the end
        // date.
        date.hours = 0
        date.minutes = 0

        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.time = date

        // The start must be strictly before an already chosen end; a rejected pick keeps the
        // previous start and label.
        if (enrollEnd != null && (calendar.after(enrollEnd) || calendar == enrollEnd)) {
          ToastUtils.showShort("起始时间不能晚于或等于结束时间!")
          return@OnTimeSelectListener
        }

        enrollStart = calendar

        // The same "yyyy-MM-dd" string is shown and stored in `task.enrollStartTime` for the
        // request.
        val text = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
        startView.text = text
        task.enrollStartTime = text
      })
          .setDate(enrollStart)
          .setType(booleanArrayOf(
              true, true, true, false, false, false))
          .setLabel("年", "月", "日", "时", "分", "秒")
          .build().show()
    }

    endView.setOnClickListener {
      TimePickerView.Builder(this@NewTaskActivity, OnTimeSelectListener { date, v ->

        date.seconds = 0
        date.hours = 0
        date.minutes = 0

        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.time = date

        // The end must be strictly after an already chosen start; a rejected pick keeps the
        // previous end.
        if (enrollStart != null && (calendar.before(enrollStart) || enrollStart == calendar)) {
          ToastUtils.showShort("起始时间不能早于或等于结束时间!")
          return@OnTimeSelectListener
        }

        enrollEnd = calendar

        val text = TimeUtils.date2String(date, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
        endView.text = text
        task.enrollEndTime = text
      })
          .setDate(enrollEnd)
          .setType(booleanArrayOf(
              true, true, true, false, false, false))
          .setLabel("年", "月", "日", "时", "分", "秒")
          .build().show()
    }

    val listView = findViewById<RecyclerView>(R.id.recyclerView)
    listView.layoutManager = LinearLayoutManager(this)

    // The group id is the current group count, 0 for this first group; later groups get 1, 2 and
    // so on.
    var group = TaskGroup(taskGroups.taskGroupSize)
    var info = TaskGroupInfo(taskGroups.taskGroupSize)
    info.arrangeType = task.arrangeType
    group.addSubItem(info)
    taskGroups.add(group)
    adapter = NewTaskGroupAdapter(taskGroups)
    // The adapter is the EventBus subscriber here; `onDestroy` unregisters it.
    if (!EventBus.getDefault().isRegistered(adapter)) {
      EventBus.getDefault().register(adapter!!)
    }
    adapter!!.bindToRecyclerView(listView)

    val footerAddStudent = findViewById<View>(R.id.footer_add_student)

    // The progress stays up until the practice-type request below answers.
    ProgressBarHelper.show(this)

    // This is a one-element array so the picker callback can update the index that
    // `setSelectOptions` reopens at.
    val index = intArrayOf(0)
    val practiceType = findViewById<TextView>(R.id.practice_type)
    findViewById<View>(R.id.practice_type_container).setOnClickListener {
      KeyboardUtils.hideSoftInput(this@NewTaskActivity)

      val view = OptionsPickerView.Builder(this@NewTaskActivity, OnOptionsSelectListener { options1, option2, options3, v ->
        ProgressBarHelper.show(this@NewTaskActivity)
        // `options1` indexes `practiceTypes`, the list handed to `setPicker` below.
        val selected = practiceTypes!![options1]


        Si.service.listPracticeWay(selected.id).enqueue(object : ResultCallback<List<PracticeWay>>() {
          override fun onResponse(result: Result<List<PracticeWay>>) {
            ProgressBarHelper.dismiss(this@NewTaskActivity)

            if (result.data == null || result.data!!.size == 0) {
              ToastUtils.showShort("该实习类型下没有可选的实习方式!")
              return
            }

            // The selection, type and label change only after the server confirms the type has
            // ways. If none exist, type, the visible label and picker index keep the old one.
            type = selected
            index[0] = options1
            practiceType.text = type!!.internshipTypeName

            // The old type's ways are dropped, and a fresh `info` discards students picked under
            // the previous type.
            this@NewTaskActivity.adapter!!.practiceWays!!.clear()

            val info = TaskGroupInfo(-1)
            this@NewTaskActivity.info = info
            this@NewTaskActivity.adapter!!.practiceWays!!.addAll(result.data as Collection<PracticeWay>)
          }

          override fun onFailure(code: Int, msg: String) {
            ProgressBarHelper.dismiss(this@NewTaskActivity)
            ToastUtils.showShort(msg)
          }
        })
      }).build()
      view.setSelectOptions(index[0])
      view.setPicker(practiceTypes)
      view.show()
    }

    val signUp = findViewById<RadioButton>(R.id.sign_up)
    val enrollTime = findViewById<View>(R.id.enroll_time)
    signUp.setOnCheckedChangeListener { button, isChecked ->
      if (isChecked) {
        // Sign-up mode: groups reset to one group with arrangement 2, the enrollment row and
        // student footer show, and dates and students are cleared.
        clear(adapter!!, 2)
        enrollTime.visibility = View.VISIBLE
        footerAddStudent.visibility = View.VISIBLE

        enrollStart = null
        enrollEnd = null
        startView.text = "报名起始时间"
        endView.text = "报名结束时间"
        task.arrangeType = 2

        this@NewTaskActivity.info.selectStudents.clear()
      }
    }

    val plan = findViewById<RadioButton>(R.id.plan)
    plan.setOnCheckedChangeListener { button, isChecked ->
      if (isChecked) {
        // Plan mode: same reset with arrangement 1, the enrollment and student footers are hidden,
        // and the count label reads zero.
        clear(adapter!!, 1)
        enrollTime.visibility = View.GONE
        footerAddStudent.visibility = View.GONE

        val studentText = footerAddStudent.findViewById<TextView>(R.id.student_1)
        studentText.text = "已选0人"

        enrollStart = null
        enrollEnd = null
        startView.text = "报名起始时间"
        endView.text = "报名结束时间"
        task.arrangeType = 1

        this@NewTaskActivity.info.selectStudents.clear()
      }
    }

    // Loads the practice types; an empty list or a failure ends the activity, since no task can be
    // created without one.
    Si.service.listPracticeWay().enqueue(object : ResultCallback<List<PracticeType>>() {
      override fun onResponse(result: Result<List<PracticeType>>) {
        ProgressBarHelper.dismiss(this@NewTaskActivity)

        if (result.data == null || result.data!!.size == 0) {
          ToastUtils.showShort("没有设置实习类型!")

          finish()
          return
        }
        practiceTypes = result.data as List<PracticeType>?
        plan.performClick()
      }

      override fun onFailure(code: Int, msg: String) {
        ToastUtils.showShort(msg)
        finish()
      }
    })

    val header = findViewById<View>(R.id.add_group)
    // Each view is detached from its layout parent before going into the adapter, because a view
    // can have only one parent.
    var p = header.parent as ViewGroup
    p.removeView(header)
    adapter!!.addHeaderView(header)

    val footerAddGroup = findViewById<View>(R.id.footer_add_group)
    footerAddGroup.setOnClickListener {
      // A new group takes the arrangement mode active at the time of the click, and its id comes
      // from the current group count.
      val group = TaskGroup(taskGroups.taskGroupSize)
      val info = TaskGroupInfo(taskGroups.taskGroupSize)
      info.arrangeType = task.arrangeType
      group.addSubItem(info)
      adapter!!.addData(group)
    }
    p = footerAddGroup.parent as ViewGroup
    p.removeView(footerAddGroup)
    adapter!!.addFooterView(footerAddGroup)

    footerAddStudent.setOnClickListener {
      // The post is sticky so `SelectNodeActivity` can still receive `info` after it starts.
      EventBus.getDefault().postSticky(this@NewTaskActivity.info)
      ActivityUtils.startActivity(SelectNodeActivity::class.java)
    }
    p = footerAddStudent.parent as ViewGroup
    p.removeView(footerAddStudent)
    adapter!!.addFooterView(footerAddStudent)
    val notifyWays = findViewById<View>(R.id.notify_ways)
    p = notifyWays.parent as ViewGroup
    p.removeView(notifyWays)
    adapter!!.addFooterView(notifyWays)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onSelect(info: TaskGroupInfo) {
    // Only the task-level info (`groupId` -1) updates the footer count, e.g. 3 selected students
    // show "已选3人".
    if (info.groupId != null && info.groupId == -1) {
      val text = findViewById<TextView>(R.id.student_1)
      text.text = if (info.selectStudents.size > 0) "已选" + info.selectStudents.size + "人" else "已选0人"
    }
  }

  inner class TaskGroupList : ArrayList<MultiItemEntity>() {

    override fun removeAt(index: Int): MultiItemEntity {
      return super.removeAt(index)
    }

    /**
     * Counts only `TaskGroup` entries, so the result is also the next group id, e.g. two groups
     * give 2.
     */
    val taskGroupSize: Int
      get() {

        var count = 0
        for (entity in this) {
          if (entity is TaskGroup) {
            count++
          }
        }

        return count
      }
  }

  /**
   * Drops every group and gives the adapter one new group of the given arrangement type, with id 0
   * since the list was just emptied.
   */
  internal fun clear(adapter: NewTaskGroupAdapter, type: Int) {
    taskGroups.clear()
    val group = TaskGroup(taskGroups.taskGroupSize)
    val info = TaskGroupInfo(taskGroups.taskGroupSize)
    info.arrangeType = type
    group.addSubItem(info)
    taskGroups.add(group)
    adapter.setNewData(taskGroups)
  }

  override fun onBackPressed() {
    // With the confirm dialog already showing, back passes straight through. Otherwise back only
    // opens the dialog, whose OK button runs the default back handling.
    if (backDialog != null && backDialog!!.isShowing) {
      super.onBackPressed()
      return
    }
    val builder = AlertDialog.Builder(this)
    builder.setMessage("新建的任务没有提交，已经编辑的内容将会丢失，确定要返回吗?")
    builder.setPositiveButton(R.string.ok) { di, i -> super@NewTaskActivity.onBackPressed() }
    builder.setNegativeButton(R.string.cancel, null)
    builder.setCancelable(false)
    backDialog = builder.show()
  }

  override fun onDestroy() {
    super.onDestroy()
    // The registered subscriber is the adapter, so that is what is unregistered.
    if (EventBus.getDefault().isRegistered(adapter)) {
      EventBus.getDefault().unregister(adapter)
    }
  }
}
