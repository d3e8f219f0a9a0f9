/*
 * Collects and submits user feedback. When the screen opens, the question types load from
 * feedbackInfo. The user picks one from an options picker, writes a description of at most 100
 * characters, and may add contact text. The action bar button checks the type, then the
 * description, classifies the contact with getWay, and sends all four values through feedback. The
 * shared types list stays empty until the load succeeds, so until then the picker has no entries
 * and submission is refused.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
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

class FeedBackActivity : BaseActivity() {
  /**
   * Only the feedbackInfo response fills this; the picker and the submit check both read it.
   */
  val types = ArrayList<String>()
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_feed_back)
    val typeView = findViewById<TextView>(R.id.question_type)
    typeView.setOnClickListener {
      // The picker is built fresh on each click, so it lists whatever types have loaded by then;
      // the index check keeps an out-of-range selection off the label.
      val options = OptionsPickerView.Builder(
        this,
        OptionsPickerView.OnOptionsSelectListener { options1: Int, option2: Int, option3: Int, v: View? ->
          if (options1 in types.indices) typeView.text = types[options1]
        })
        .build()
      options.setPicker(types)
      options.show()
    }
    val str = findViewById<EditText>(R.id.question_str)
    str.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
    val contactView = findViewById<EditText>(R.id.contact)
    TeacherActionBarUtil.init(
      this,
      R.string.feed_back,
      TeacherActionBarUtil.OnBtnClickListener {
        val charSequence = typeView.text
        val type = charSequence.toString()
        // Only a label set from the picker can match an entry in types.
        if (!types.contains(type)) {
          ToastUtils.showShort("请选择问题类型!")
          return@OnBtnClickListener
        }
        val text = str.text
        val string = text.toString()
        if (StringUtils.isTrimEmpty(string)) {
          ToastUtils.showShort("请描述您的问题!")
          return@OnBtnClickListener
        }
        val text1 = contactView.text
        val contact = text1.toString()
        ProgressBarHelper.show(this)
        // Contact text is optional; when it is blank, getWay gives 0.
        Si.service
          .feedback(string, type, contact, getWay(contact))
          .enqueue(object : ResultCallback<Void>() {
            override fun onResponse(result: Result<Void>) {
              ProgressBarHelper.dismiss(this@FeedBackActivity)
              ToastUtils.showShort("反馈提交成功!")
              finish()
            }

            // On failure the activity stays open, so the user can submit again.
            override fun onFailure(code: Int, msg: String) {
              ProgressBarHelper.dismiss(this@FeedBackActivity)
              ToastUtils.showShort(msg)
            }
          })
      },
    )
    ProgressBarHelper.show(this)
    Si.service
      .feedbackInfo()
      .enqueue(object : ResultCallback<Feedback>() {
        override fun onResponse(result: Result<Feedback>) {
          ProgressBarHelper.dismiss(this@FeedBackActivity)
          val data = result.data
          types.addAll(data!!.feedbackType!!.toList())
        }

        override fun onFailure(code: Int, msg: String) {
          ProgressBarHelper.dismiss(this@FeedBackActivity)
          ToastUtils.showShort(msg)
        }
      })
  }

  /**
   * Classifies contact text and the first match wins: blank gives 0, email 1, mobile 2, 5 to 15
   * digits without a leading zero 3, anything else 0; for example abc gives 0.
   */
  fun getWay(contactStr: String): Int {
    if (StringUtils.isTrimEmpty(contactStr)) {
      return 0
    }
    if (RegexUtils.isEmail(contactStr)) {
      return 1
    }
    if (RegexUtils.isMobileSimple(contactStr)) {
      return 2
    }
    return if (RegexUtils.isMatch("^[1-9][0-9]{4,14}\$", contactStr)) 3 else 0
  }
}
