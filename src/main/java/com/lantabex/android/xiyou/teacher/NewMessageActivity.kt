/*
 * Screen for writing, editing or replying to a message: onCreate fills the form from an optional
 * Mail extra and wires the buttons, and the shared TaskGroupInfo collects the chosen students.
 * That object is posted as a sticky EventBus event before SelectNodeActivity opens, and onSelect
 * redraws the receiver names from it. A picked file goes from onActivityResult through getPath,
 * getRealPathFromURI and getDataColumn to a local path, and the upload stores the returned resId
 * for the next send or save. Send calls replyMail or sendMail and posts SendBox, while
 * onBackPressed may offer to save a draft through saveMail and post NewDraft.
 */
package com.lantabex.android.xiyou.teacher

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.model.UploadResource
import com.elvavio.android.teacher.util.TeacherActionBarUtil

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewMessageActivity : BaseActivity() {
    /**
     * Title field; onCreate disables it in reply mode so the prefixed title cannot be edited.
     */
    var titleTxt: TextView? = null
    /**
     * Delete button for the attachment; it is visible only while an attachment name is shown.
     */
    private var deleteAttach: View? = null
    var contentTxt: TextView? = null
    private var attachName: TextView? = null
    private var receivers: TextView? = null
    /**
     * Holds the selected students for both send and draft; onSelect redraws the receiver line only
     * for events whose groupId is -1.
     */
    val info = TaskGroupInfo(-1)
    /**
     * Attachment id passed to sendMail and saveMail; it is null when none came from the mail, and
     * an empty string after the delete button is used.
     */
    var resId: String? = null
    var groupId: String? = null
    /**
     * Id of the mail this screen opened with; it is used for replyMail and copied into drafts only
     * outside reply mode.
     */
    var id: Int? = null
    /**
     * Kept so that a back press while the draft prompt is showing closes the screen normally.
     */
    private var dialog: AlertDialog? = null
    /**
     * Mail from the intent, if any; besides filling the form it supplies belongTo for attachment
     * uploads.
     */
    internal var mail: Mail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_message)
        TeacherActionBarUtil.init(this, R.string.new_message)
        // The extra may be missing or of another type; only an actual Mail instance fills the
        // form.
        val mail = intent.getSerializableExtra("mail")
        val isReply = intent.getBooleanExtra("reply", false)
        titleTxt = findViewById(R.id.title)
        deleteAttach = findViewById(R.id.delete_attach)
        contentTxt = findViewById(R.id.content)
        attachName = findViewById(R.id.attach_name)
        receivers = findViewById(R.id.receivers)
        deleteAttach!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Set to an empty string rather than null; isTrimEmpty in onBackPressed treats
                // both as no attachment.
                resId=""
                attachName!!.text = ""
                v.visibility = View.GONE
            }
        })
        if (mail is Mail) {
            this.mail = mail
            // Reply mode: prefix the title with "Re:", drop the attachment fields, lock the title
            // and make the original sender the only receiver, keeping its groupId.
            if (isReply) {
                this.mail!!.title = "Re:" + this.mail!!.title!!
                this.mail!!.resName = ""
                this.mail!!.resId = null
                this.mail!!.resPath = ""
                titleTxt!!.isEnabled = false
                val receivers = ArrayList<Mail.Receiver>()
                receivers.add(Mail.Receiver(this.mail!!.sender, this.mail!!.senderName, null))
                this.mail!!.receivers = receivers
                groupId = this.mail!!.groupId
            }
            titleTxt!!.text = this.mail!!.title
            contentTxt!!.text = this.mail!!.content
            // The attachment row is shown only when both resName and resPath are non-blank.
            if (!com.blankj.utilcode.util.StringUtils.isTrimEmpty(this.mail!!.resName)) {
                if (!com.blankj.utilcode.util.StringUtils.isTrimEmpty(this.mail!!.resPath)) {
                    attachName!!.text = this.mail!!.resName
                    deleteAttach!!.visibility = View.VISIBLE
                }
            }
            resId = this.mail!!.resId
            id = this.mail!!.id
            // Each stored receiver becomes a Student in info, then onSelect is called directly so
            // the names appear without waiting for an event.
            if (this.mail!!.receivers != null) {
                for (receiver in this.mail!!.receivers!!) {
                    val student = Student()
                    student.realName = receiver.realName
                    student.userId = receiver.userId
                    student.sid = receiver.sid
                    student.nodePaths = receiver.nodePaths
                    info.selectStudents.add(student)
                }
                onSelect(info)
            }
        }
        // In reply mode the add-receivers button gets no listener, so the single sender receiver
        // cannot be changed.
        if (!isReply) {
            val addReceivers=findViewById<View>(R.id.add_receivers)
            addReceivers.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Posted sticky so the next activity can still receive it after it starts; the
                    // same instance is passed, so changes made to it by a subscriber are seen
                    // here.
                    EventBus.getDefault().postSticky(info)
                    ActivityUtils.startActivity(SelectNodeActivity::class.java)
                }
            })
        }
        findViewById<View>(R.id.add_attach).setOnClickListener{
            showFilePicker()
        }
        // Captures the property's value now for use in the send lambdas below.
        val finalMail = this.mail
        val send=findViewById<View>(R.id.send)
        send.setOnClickListener{
            val title = titleTxt!!.text.toString()
            // A blank title, or no receivers at all, stops the send with a toast and no request.
            if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(title)) {
                ToastUtils.showShort("请填写主题!")
                return@setOnClickListener
            }
            val receivers = ArrayList<Mail.Receiver>()
            for (student in info.selectStudents) {
                receivers.add(Mail.Receiver(student.userId, student.studentName, student.studentId))
            }
            if (receivers.size == 0) {
                ToastUtils.showShort("请添加收件人!")
                return@setOnClickListener
            }

            // On success the screen finishes without dismissing the progress bar; only the failure
            // path dismisses it.
            ProgressBarHelper.show(mThis)
            // For replies the list built above only passes the empty check; replyMail gets the
            // original sender, msgStatus and title from the mail instead.
            if (isReply && finalMail != null) {
                Si.service.replyMail(contentTxt!!.text.toString(),
                        id!!.toString() + "", finalMail.sender!!, finalMail.msgStatus!!, finalMail.title!!, groupId)
                    .enqueue(object : ResultCallback<Int>() {
                        override fun onResponse(result: Result<Int>) {
                            ToastUtils.showShort("发送成功!")
                            // The server returns only the new id, so createTime is filled locally
                            // with the current epoch milliseconds before SendBox is posted to
                            // subscribers.
                            finalMail.createTime = System.currentTimeMillis().toString() + ""
                            finalMail.id = result.data
                            EventBus.getDefault().post(SendBox(finalMail))
                            finish()
                        }

                        override fun onFailure(code: Int, msg: String) {
                            ProgressBarHelper.dismiss(mThis)
                            ToastUtils.showShort(msg)
                        }
                    })
            } else {
                // The sixth argument is 1 for a sent mail here and 0 for the draft built in
                // onBackPressed.
                val mail = Mail(title, contentTxt!!.text.toString(), receivers, null,
                        resId, 1, groupId)
                Si.service.sendMail(mail).enqueue(object : ResultCallback<Int>() {
                    override fun onResponse(result: Result<Int>) {
                        ToastUtils.showShort("发送成功!")
                        mail.createTime = System.currentTimeMillis().toString() + ""
                        mail.id = result.data
                        EventBus.getDefault().post(SendBox(mail))
                        finish()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort(msg)
                    }
                })
            }
        }
    }

    private fun showFilePicker() {
        // Lets the user pick any MIME type that can be opened as a stream; the request code 1 is
        // not checked when the result comes back.
        val intent=Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("*/*")
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (data?.getData() != null) {
                val uri: Uri = data.getData()!!

                var filePath:String?
                if ("file".equals(uri.getScheme()!!, ignoreCase = true)) {
                    filePath = uri.path
                } else if (Build.VERSION.SDK_INT > 19) {
                    filePath = getPath(this, uri)
                } else {
                    filePath = getRealPathFromURI(uri)
                }
                if (StringUtils.isEmpty(filePath)) {
                    ToastUtils.showShort("文件获取失败,请重试")
                    return
                }
                var file= File(filePath!!)
                // Limit is 5 * 1024 * 1024 = 5,242,880 bytes; a larger file is refused before any
                // upload.
                if (file.length() > 5 * 1024 * 1024) {
                    ToastUtils.showShort("附件大小不能超过5M!")
                    return
                }

                ProgressBarHelper.show(mThis)
                // Three multipart parts are sent: the file under "file" with its name, the type
                // string "NOTIFICATION", and the belongId.
                var requestFile= RequestBody.create(MediaType.parse("multipart/form-data"), file)
                var body= MultipartBody.Part.createFormData("file", file.name, requestFile)
                var resType= RequestBody.create(MediaType.parse("multipart/form-data"), "NOTIFICATION")
                // A new message is tied to the current epoch milliseconds, and a message opened
                // from the intent is tied to its id.
                var belongTo=System.currentTimeMillis().toString()
                if (mail!=null) {
                    belongTo=mail!!.id!!.toString()
                }
                val belongId= RequestBody.create(MediaType.parse("multipart/form-data"), belongTo)
                var call=Si.service.upload( resType, belongId, body)
                call.enqueue(object : ResultCallback<UploadResource>() {
                    override fun onResponse(result: Result<UploadResource>) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort("附件上传成功!")
                        // The shown name comes from the local file, and the id comes from the
                        // server's UploadResource.
                        attachName!!.text = file.name
                        resId = result.data!!.id
                        deleteAttach!!.visibility = View.VISIBLE
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ProgressBarHelper.dismiss(mThis)
                        ToastUtils.showShort(msg)
                    }
                })

            }
        }
    }

    // 从uri获取文件  
    private fun getRealPathFromURI(contentUri: Uri): String? {
        // Reads the DATA column of the first row; null if the query returns no cursor or no rows.
        var res: String? = null
        val proj = arrayOf<String>(MediaStore.Images.Media.DATA)
        val cursor = getContentResolver().query(contentUri, proj, null, null,
                null)
        if (null != cursor && cursor.moveToFirst()) {
            val column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            res = cursor.getString(column_index)
        }
        cursor?.close()
        return res
    }


    /**
     * Resolves a URI to a filesystem path, or null. Example: external storage id
     * "primary:Download/a.pdf" gives the external storage directory + "/Download/a.pdf", while
     * other volumes return null. Media id "image:42" queries the image table with _id = "42".
     * Outside the document providers, content URIs read _data directly and file URIs return their
     * path.
     */
    @SuppressLint("NewApi")
    fun getPath(context: Context, uri: Uri): String? {
        // 判断是否是4.4以上  
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Splits "type:rest" on ":" and drops trailing empty pieces, so split[0] is the
                // volume or media type.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory()
                            .toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {

                val id = DocumentsContract.getDocumentId(uri)
                // Downloads ids that are not numeric cannot be appended to the public downloads
                // URI, so the method gives up with null.
                val numericId = id.toLongOrNull() ?: return null
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        numericId
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var contentUri: Uri? = null
                // Any other type leaves contentUri null.
                when (split[0]) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])

                return getDataColumn(context, contentUri, selection,
                        selectionArgs)
            }
        } else {
            if ("content".equals(uri.getScheme()!!, ignoreCase = true)) {
                return getDataColumn(context, uri, null, null)
            }
            if ("file".equals(uri.getScheme()!!, ignoreCase = true)) {
                return uri.path
            }
        }

        return null
    }

    /**
     * Queries only the _data column with the optional selection and returns the first row's value,
     * or null when there is no cursor or no rows.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                              selectionArgs: Array<String>?): String? {

        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs,
                    null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            if (cursor != null)
                cursor.close()
        }
        return null
    }

    /**
     * Each of these three helpers compares the URI authority with one system document provider's
     * name.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.getAuthority()
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.getAuthority()
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.getAuthority()
    }

    /**
     * Receives the TaskGroupInfo posted back on the main thread, but the names come from
     * this.info; students "A" and "B" give "A,B", and an empty selection gives an empty line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelect(info: TaskGroupInfo) {
        if (info.groupId != null && info.groupId == -1) {
            val sb = StringBuilder()
            for (i in this.info.selectStudents.indices) {
                sb.append(this.info.selectStudents[i].realName)
                if (i != this.info.selectStudents.size - 1) {
                    sb.append(",")
                }
            }
            receivers!!.text = sb
        }
    }

    /**
     * Decides whether to leave directly or offer saving a draft; the draft is built from the
     * current form with status 0.
     */
    override fun onBackPressed() {
        if (dialog != null && dialog!!.isShowing) {
            super.onBackPressed()
            return
        }
        val receivers = ArrayList<Mail.Receiver>()
        for (student in info.selectStudents) {
            receivers.add(Mail.Receiver(student.userId, student.studentName, student.studentId))
        }
        val title = titleTxt!!.text.toString()
        val mail = Mail(title, contentTxt!!.text.toString(), receivers, null,
                resId, 0, groupId)
        // A reply draft carries no id; an edited draft keeps its id, so the later isModify check
        // applies only to it.
        if (id != null && !intent.getBooleanExtra("reply", false)) {
            mail.id = id
        }
        // A fully empty form (blank title, content and resId, no receivers) closes without a
        // prompt.
        if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(title)) {
            if (com.blankj.utilcode.util.StringUtils.isTrimEmpty(contentTxt!!.text.toString()) && com.blankj.utilcode.util.StringUtils.isTrimEmpty(
                    resId
                ) && receivers.size == 0
            ) {
                super.onBackPressed()
                return
            }
        }
        // mail.id is non-null only when the intent held a Mail, so this cast succeeds; an
        // unchanged edit closes without a prompt.
        if (!intent.getBooleanExtra("reply", false) && mail.id != null) {
            if (!Mail.isModify(intent.getSerializableExtra("mail") as Mail, mail)) {
                super.onBackPressed()
                return
            }
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("提示")
        builder.setMessage("是否保存为草稿?")
        // "Yes" saves through saveMail and on success posts NewDraft with the server id and a
        // local createTime, then finishes.
        builder.setPositiveButton("是") { dialogInterface, i ->
            ProgressBarHelper.show(mThis)
            Si.service.saveMail(mail).enqueue(object : ResultCallback<Int>() {
                override fun onResponse(result: Result<Int>) {
                    ToastUtils.showShort("保存成功!")
                    mail.createTime = System.currentTimeMillis().toString() + ""
                    mail.id = result.data
                    EventBus.getDefault().post(NewDraft(mail))
                    finish()
                }

                override fun onFailure(code: Int, msg: String) {
                    ProgressBarHelper.dismiss(mThis)
                    ToastUtils.showShort(msg)
                }
            })
        }
        builder.setNegativeButton("否") { dialog1, which -> super.onBackPressed() }
        // Stored so that a second back press while the prompt is showing closes the screen
        // normally.
        dialog = builder.show()
    }
}
