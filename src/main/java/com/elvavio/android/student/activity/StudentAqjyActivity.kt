/*
 * Shows the student's list of records in a recycler view backed by AqjyAdapter, loading it once in
 * onCreate and then flagging single records for refresh as outside signals arrive. While the
 * request runs, the adapter shows a loading layout as its empty view, and both outcomes swap it
 * for the empty layout so the spinner never stays. Later, a result for request code 666 with
 * RESULT_OK, a VideoStatusChangeEvent or a ProtocolSignedEvent each picks one record, sets
 * needRefresh on it and redraws the whole list. Back presses pop the fragment back stack before
 * leaving.
 */
package com.elvavio.android.student.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.student.StudentActionBarHelper
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.SiHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.adapter.AqjyAdapter
import com.elvavio.android.student.event.ProtocolSignedEvent
import com.elvavio.android.student.event.VideoStatusChangeEvent

import kotlinx.android.synthetic.main.activity_aqjy.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StudentAqjyActivity : BaseActivity(){

    /**
     * Created in onCreate; every later use goes through ?. so a call that arrives before then does
     * nothing.
     */
    var adapter: AqjyAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StudentActionBarHelper.init(mThis, "安全教育")

        adapter = AqjyAdapter(mThis)

        adapter?.bindToRecyclerView(recyclerView)
        // The loading layout stands in as the empty view only while the list request is in flight.
        adapter?.setEmptyView(R.layout.layout_loading_student)
        Si.getService().secureEducationStudentMyList().enqueue(object : ResultCallback<List<SstudAqjyRecordResponse>>() {

            override fun onFailure(code: Int, msg: String) {
                // On failure the loading view is replaced so the user sees the empty layout
                // together with the toast.
                adapter?.setEmptyView(R.layout.layout_empty_student)
                ToastUtils.showLong(msg)
            }

            override fun onResponse(result: Result<List<SstudAqjyRecordResponse>>) {
                // The empty view is set after the data so that an empty response shows the empty
                // layout rather than the loading one.
                adapter?.setNewData(SiHelper.convertResponseToVO_2(result.data as List<SstudAqjyRecordResponse>))
                adapter?.setEmptyView(R.layout.layout_empty_student)
            }
        })
    }

    override fun onBackPressed() {
        // Fragments stacked on this activity are closed one per press; the activity itself only
        // finishes once none are left.
        supportFragmentManager.let {
            if (it.backStackEntryCount > 0) {
                it.popBackStack()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            // find returns the first record with expand set; if none is expanded, nothing is
            // flagged but the list still redraws.
            val aqjy = adapter?.data?.find { it.expand }
            aqjy?.needRefresh = true
            adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPlaying(event: VideoStatusChangeEvent) {
        val aqjy = adapter?.data?.find {
            // Records whose videos list is null are skipped; the first one whose list contains the
            // event's video is flagged.
            null != it.videos && it.videos!!.contains(event.video)
        }
        aqjy?.needRefresh = true
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProtocolSigned(event: ProtocolSignedEvent) {
        // Matches on applyId; a null protocol on both sides compares equal, so such a record would
        // also be flagged.
        val aqjy = adapter?.data?.find { it.protocol?.applyId == event.protocol?.applyId }
        aqjy?.needRefresh = true
        adapter?.notifyDataSetChanged()
    }

    override fun onGetContentView(): Int {
        return R.layout.activity_aqjy
    }
}
