/*
 * Shows one sign-in approval request passed in as the serializable "approve" extra and lets the
 * teacher pass or reject it. The action-bar button reads the radio state and reason, then calls
 * Si.service.approvalSignIn. On success it posts the same Approve object on EventBus so the list
 * screen can drop that row, then closes. The reason field appears only while pass is unchecked.
 * Tapping the place row opens MapActivity with a Location built from the request's coordinates and
 * address parts.
 */
package com.lantabex.android.xiyou.teacher

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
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

class ApproveSignInActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve_sign_in)
        // A missing extra, or one that is not an Approve, gives null through the safe cast; the
        // layout is then shown with no data and no listeners attached.
        val approve = intent.getSerializableExtra("approve") as? Approve
        if (approve != null) {
            val reasonView = findViewById<EditText>(R.id.reason)
            val passButton = findViewById<RadioButton>(R.id.pass)
            val reasonContainer = findViewById<View>(R.id.reason_container)
            val container = findViewById<ScrollView>(R.id.container)
            TeacherActionBarUtil.init(this, R.string.approve_sign_in_addr, object : TeacherActionBarUtil.OnBtnClickListener {
                override fun onClick(btn: View) {
                    // Pass is sent as 1 and reject as -1. Only a rejection needs a reason, and a
                    // reason of whitespace alone counts as empty. The reason text is sent on a
                    // pass as well.
                    val i = if (passButton.isChecked) 1 else -1
                    if (!passButton.isChecked) {
                        if (StringUtils.isTrimEmpty(reasonView.text.toString())) {
                            ToastUtils.showShort("请输入原因!")
                            return
                        }
                    }
                    // The progress bar is dismissed in onFailure so the teacher can retry; on
                    // success the activity finishes instead.
                    ProgressBarHelper.show(this@ApproveSignInActivity)
                    Si.service.approvalSignIn(i, approve.applyId, reasonView.text.toString())
                            .enqueue(object : ResultCallback<Any>() {
                                override fun onResponse(result: Result<Any>) {
                                    ToastUtils.showShort("审核完成!")
                                    // Posting the Approve, equal to its row by id and type,
                                    // lets ApproveSignInFragment.onApproval find and drop this
                                    // entry from its list.
                                    EventBus.getDefault().post(approve)
                                    finish()
                                }
                                override fun onFailure(code: Int, msg: String) {
                                    // The server's message is shown as is, and the screen stays
                                    // open with its input kept.
                                    ToastUtils.showShort(msg)
                                    ProgressBarHelper.dismiss(this@ApproveSignInActivity)
                                }
                            })
                }
            })
            val nameView = findViewById<TextView>(R.id.name)
            nameView.text = approve.username
            val noView = findViewById<TextView>(R.id.no)
            noView.text = approve.sid
            val clazzView = findViewById<TextView>(R.id.clazz)
            clazzView.text = approve.className
            val cNameView = findViewById<TextView>(R.id.cName)
            cNameView.text = approve.companyName
            val cAddrView = findViewById<TextView>(R.id.cAddr)
            cAddrView.text = approve.address
            val locationView = findViewById<TextView>(R.id.location)
            // The reason field is revealed whenever pass becomes unchecked, which happens when the
            // other radio in the group is chosen. The scroll is posted so it runs after layout has
            // applied the new visibility; otherwise fullScroll would not reach the newly shown
            // field.
            val passChangeListener = object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
                    if (!checked) {
                        reasonContainer.visibility = View.VISIBLE
                        container.post { container.fullScroll(View.FOCUS_DOWN) }
                    } else {
                        reasonContainer.visibility = View.GONE
                    }
                }
            }
            passButton.setOnCheckedChangeListener(passChangeListener)
            findViewById<View>(R.id.place_container).setOnClickListener {
                // The address parts are joined with no separator, so a province, city, district
                // and street appear as one continuous string on the map screen.
                val location = Location(approve.lat, approve.lng, approve.signName, "${approve.province}${approve.city}${approve.district}${approve.street}")
                val bundle = Bundle()
                bundle.putSerializable("location", location)
                ActivityUtils.startActivity(bundle, MapActivity::class.java)
            }
            locationView.text = approve.signName
        }
    }
}
