/*
 * Shows one Mail passed in the intent under "mail": its title, sender, content, formatted creation
 * time, receiver names and an optional attachment. A mail with a non-empty receiver list counts as
 * sent, which clears the reply label and makes the action-bar button do nothing. Otherwise the
 * button opens NewMessageActivity in reply mode with the same mail. When the mail has a resource
 * path, tapping the file row asks for confirmation and then queues the file with the system
 * DownloadManager, which reports progress in the notification area.
 */
package com.lantabex.android.xiyou.teacher

import android.app.DownloadManager
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.teacher.util.TeacherActionBarUtil
import java.text.SimpleDateFormat
import java.util.Locale

class MessageDetailActivity : BaseActivity() {

    /**
     * True when the mail has receivers; it is read by the action-bar click handler and is set
     * later in onCreate, before the user can tap.
     */
    internal var isSend = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)

        val o = intent.getSerializableExtra("mail")
        // Anything other than a Mail, including a missing extra, closes the screen at once, since
        // every later step reads from the mail.
        if (o !is Mail) {
            finish()
            return
        }
        val mail = o
        TeacherActionBarUtil.init(this@MessageDetailActivity, R.string.message_detail,
            object : TeacherActionBarUtil.OnBtnClickListener {
                override fun onClick(btn: View) {
                    // Reply is only offered for received mail; the "reply" flag and the original
                    // mail are passed on to NewMessageActivity.
                    if (!isSend) {
                        val bundle = Bundle()
                        bundle.putBoolean("reply", true)
                        bundle.putSerializable("mail", mail)
                        ActivityUtils.startActivity(bundle, NewMessageActivity::class.java)
                    }
                }
            })

        val reply = TeacherActionBarUtil.getTextBtn(this@MessageDetailActivity)
        reply.text = "回复"

        val title = findViewById<View>(R.id.title) as TextView
        val sender = findViewById<View>(R.id.sender) as TextView
        val receivers = findViewById<View>(R.id.receivers) as TextView

        val receiversCopy = mail.receivers
        // Null or empty receivers mark an incoming mail, so the receivers row is hidden and reply
        // stays active; otherwise the button label is cleared so a sent mail shows no reply
        // action.
        if (receiversCopy == null || receiversCopy.size == 0) {
            findViewById<View>(R.id.receivers_container).visibility = View.GONE
            isSend = false
        } else {
            TeacherActionBarUtil.getTextBtn(this@MessageDetailActivity).text = ""
            isSend = true
        }
        receivers.text = getReceivers(mail.receivers)


        val time = findViewById<View>(R.id.time) as TextView
        val content = findViewById<View>(R.id.content) as TextView
        val attach = findViewById<View>(R.id.attach) as TextView
        val downLoadFile = findViewById<View>(R.id.fileLayout)

        // isTrimEmpty treats null, empty and whitespace-only paths alike, so the download row is
        // left untouched for all of them.
        if (!StringUtils.isTrimEmpty(mail.resPath)) {
            downLoadFile.visibility = View.VISIBLE
            attach.text = mail.resName
            downLoadFile.setOnClickListener {
                val builder = AlertDialog.Builder(mThis)
                builder.setTitle(R.string.download_file)
                builder.setMessage(R.string.download_message)
                builder.setPositiveButton(
                    R.string.download, DialogInterface.OnClickListener { dialog, which ->
                        //用系统的 download 下载器
                        val downloadManager = mThis.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                        // The base URL loses its last character and any "/api" segment before
                        // resPath is appended, so a base of X + "/api/" sends the request to X +
                        // resPath; resPath cannot be blank here because of the check above.
                        val request = DownloadManager.Request(Uri.parse(Si.getBaseUrl().substring(0, Si.getBaseUrl().length - 1).replace("/api", "") + mail.resPath!!))
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        request.setTitle("附件:" + mail.resName!!)

                        if (downloadManager != null) {
                            downloadManager.enqueue(request)
                            ToastUtils.showShort("开始下载,请前往通知栏查看下载进度!")
                        } else {
                            ToastUtils.showShort("下载失败,请重试!")
                        }
                    })
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            }
        }
        title.text = mail.title
        sender.text = mail.senderName
        content.text = mail.content
        // createTime is converted to a Long and read as epoch milliseconds, then shown with a
        // year-month-day, hour-minute-second pattern in the default locale.
        val millis = TimeUtils.millis2String(java.lang.Long.valueOf(mail.createTime), SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()))
        time.text = millis
    }

    /**
     * Joins receiver real names with commas and no spaces: receivers A, B, C give "A,B,C", a
     * single receiver gives just its name, and null or an empty list gives an empty string.
     */
    private fun getReceivers(receivers: ArrayList<Mail.Receiver>?): String {
        if (receivers == null) {
            return ""
        }
        val builder = StringBuilder()
        run {
            var i = 0
            val len = receivers.size
            while (i < len) {
                builder.append(receivers[i].realName)
                if (i != receivers.size - 1) {
                    builder.append(",")
                }
                i++
            }
        }
        return builder.toString()
    }
}
