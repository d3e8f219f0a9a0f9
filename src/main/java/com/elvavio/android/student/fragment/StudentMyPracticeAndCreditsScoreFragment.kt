/*
 * Shows a student's score summary in one of two modes chosen by way, as two header figures above a
 * list of applications. onActivityCreated reads way, builds the adapter with it, and wires the
 * header, the empty view and item clicks. It then calls load, which fetches the list for that mode
 * and fills both the header and the adapter. A PracticeScoreApplyUpdateEvent calls load again, so
 * totals and list are refetched rather than patched.
 */
package com.elvavio.android.student.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.removeFromParent
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseFragment
import com.elvavio.android.student.activity.StudentPracticeScoreApplyDetailActivity
import com.elvavio.android.student.adapter.PracticeScoreAdapter
import com.elvavio.android.student.event.PracticeScoreApplyUpdateEvent
import com.elvavio.android.student.model.response.MyPracticeAndCreditsScoreResponse
import com.elvavio.android.student.util.setOnSingleItemClickListener
import kotlinx.android.synthetic.main.fragment_student_my_practice_score.view.*
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.backgroundResource
import java.text.DecimalFormat

/**
 * 学生-我的实践分/学分
 */
class StudentMyPracticeAndCreditsScoreFragment : BaseFragment() {
    /**
     * A value of 1 is one mode and any other value is the second. load sends 1 or 2 to the service
     * accordingly.
     */
    var way = 1
    private lateinit var adapter: PracticeScoreAdapter

    override fun onGetContentView(): Int = R.layout.fragment_student_my_practice_score

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This falls back to 1 both when arguments is null and when the key is absent.
        way = arguments?.getInt("KEY_SHOW_SCORE_WAY", 1) ?: 1
        adapter= PracticeScoreAdapter(way)
        view!!.recyclerView.layoutManager=LinearLayoutManager(activity)
        adapter.bindToRecyclerView(view!!.recyclerView)
        // The header is taken out of the fragment layout and added above the adapter's rows.
        adapter.addHeaderView(removeFromParent(view!!.header))
        adapter.setEmptyView(R.layout.layout_empty_wrap_student)
        // This keeps the header showing together with the empty view when the list has no items.
        adapter.setHeaderAndEmpty(true)
        // way is passed on so the detail screen opens in the same mode as this list.
        adapter.setOnSingleItemClickListener{ _, _, position ->
            val score=adapter.getItem(position)!!
            //进入我的对应学分或者对应实践分详情
            StudentPracticeScoreApplyDetailActivity.start(way,score.applyId)
        }
        load()
    }

    private fun load() {
        ProgressBarHelper.show(activity)
        // way 1 requests type 1, and every other way value requests type 2.
        Si.service.listMyPracticeScore(if(way==1)1 else 2).enqueue(object : ResultCallback<MyPracticeAndCreditsScoreResponse>() {
            override fun onResponse(result: Result<MyPracticeAndCreditsScoreResponse>) {
               // The view may be gone when the callback runs, so the spinner is still dismissed
               // before returning.
               if (view == null) {
                   ProgressBarHelper.dismiss(activity)
                   return
               }
               val data=result.data
                var realScore= data?.acquiredScore?:0f//真实得分
                // baseScore wins when it is non-zero. For example, baseScore 0 and applyTotalScore
                // 12 give 12, baseScore 5 gives 5, and null data gives 0.
                var applyScore= if ((data?.baseScore?:0f)!=0f) data?.baseScore?:0f else data?.applyTotalScore?:0f//申报分值
                //学分修改成 学分基础分 + 学分申请课程分
                if (way==1){
                    // For way 1, each application adds to both totals. For example, base 5 plus
                    // applications of 2 and 3 gives an applied total of 10.
                    val list=data?.practiceApplicationList
                    if (list!=null){
                        for (score in list) {
                            applyScore += score.applyScore
                            realScore+= score.actualScore
                        }
                    }
                }else{
                    // The header labels are rewritten only in this mode; way 1 keeps the labels
                    // from the layout.
                    view!!.realScoreTxt.text="已获得分值"
                    view!!.baseScoreTxt.text=if((data?.baseScore?:0f)==0f) "申报分值" else "基础分值"
                }
                // The pattern #.## keeps up to two decimals and drops trailing zeros, so 10.0
                // shows as 10 and 3.5 as 3.5.
                view!!.applyScore.text= DecimalFormat("#.##").format(applyScore)
                view!!.realScore.text= DecimalFormat("#.##").format(realScore)
                // Equal totals count as reached: 10 of 10 gets sp_bg_ha, while 9.5 of 10 gets
                // sp_bg_ha1.
                if (realScore >= applyScore) {
                    view!!.realScore.backgroundResource = R.drawable.sp_bg_ha
                } else {
                    view!!.realScore.backgroundResource = R.drawable.sp_bg_ha1
                }
                // The list is replaced wholesale on every load, not merged with earlier rows.
                adapter.setNewData(data?.practiceApplicationList)
                ProgressBarHelper.dismiss(activity)
            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                // Any failure shows the message and closes the whole host activity, not just this
                // fragment.
                activity?.finish()
            }
        })
    }

    /**
     * Each posted update reruns load, which shows the spinner again and refetches both the totals
     * and the list.
     */
    @Subscribe
    fun onUpdate(event: PracticeScoreApplyUpdateEvent) {
        load()
    }

}
