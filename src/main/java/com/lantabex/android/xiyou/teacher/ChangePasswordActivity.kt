/*
 * Lets the teacher change their password from a screen whose action bar button drives the whole
 * flow. On click, the three fields are read and checked in turn, and the password change request
 * is sent. While the request runs, a progress bar is shown. On success, the screen closes and a
 * sticky ReLogin event is posted; on failure, the server's message is shown.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import org.greenrobot.eventbus.EventBus

class ChangePasswordActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inside the anonymous listener and callback, `this` means those objects, so the activity
        // is kept here for ProgressBarHelper.
        val it = this

        setContentView(R.layout.activity_change_password)
        var oldPasswordView = this.findViewById<EditText>(R.id.edit_old_password)
        var changePassword = this.findViewById<EditText>(R.id.edit_new_password)
        var againEdit = this.findViewById<EditText>(R.id.et_new_password_again)

       // The fields are read when the button is clicked, so the current text is used.
       TeacherActionBarUtil.init(this, R.string.change_password, object : TeacherActionBarUtil.OnBtnClickListener{
           override fun onClick(btn: View) {
               val oldPassword = oldPasswordView.text.toString()
               val newPassword = changePassword.text.toString()
               val confirmPassword = againEdit.text.toString() //再次输入新密码
               // Only the first failing check shows a toast. Blank or whitespace-only input counts
               // as empty, but the text is sent untrimmed.
               if (StringUtils.isTrimEmpty(oldPassword)) {
                   ToastUtils.showShort(R.string.please_input_old_password)
                   return
               }

               if (StringUtils.isTrimEmpty(newPassword)) {
                   ToastUtils.showShort(R.string.please_input_new_password)
                   return
               }

               if (StringUtils.isTrimEmpty(confirmPassword)) {
                   ToastUtils.showShort(R.string.please_input_new_password_again)
                   return
               }

               // The comparison is exact, so "abc " and "abc" differ.
               if (newPassword != confirmPassword){
                   ToastUtils.showShort(R.string.twice_input_diff)
                   return
               }

               /*    修改密码  */
               ProgressBarHelper.show(it)
               // After the check above, confirmPassword equals newPassword.
               Si.getService().changePassword(oldPassword, confirmPassword).enqueue(object  :ResultCallback<Any>(){
                   override fun onResponse(result: Result<Any>) {
                       ToastUtils.showShort("密码修改成功,请重新登录")
                       ProgressBarHelper.dismiss(it)
                       finish()
                       // The event is posted as sticky, so a subscriber that registers later still
                       // receives ReLogin.
                       EventBus.getDefault().postSticky(ReLogin())
                   }

                   // The screen stays open with its fields kept, so the user can retry.
                   override fun onFailure(code: Int, msg: String) {
                       ToastUtils.showShort(msg)
                       ProgressBarHelper.dismiss(it)
                   }
               })


           }
       })
    }



}
