/*
 * Shows one company's detail page. The static start method checks the company through
 * companyDetail and launches the activity only when it has a managerId and a status other than -1
 * or 0. onCreate fetches the company again, then its collect state through isCollect. Only after
 * both succeed does it bind the header, set the collect icons, wire the toggle button and hide the
 * progress bar. bind fills the header views, builds two tabs that share one bundle holding the
 * company, and asks listJob for a count to show in the second tab title.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.lantabex.android.xiyou.R
import com.lantabex.android.xiyou.teacher.Company
import com.lantabex.android.xiyou.teacher.UrlUtil
import com.jalsatix.android.Si
import com.jalsatix.android.bindTextView
import com.jalsatix.android.isTrimEmpty
import com.elvavio.android.app.helper.ProgressBarHelper
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.util.onClick
import kotlinx.android.synthetic.main.activity_company_detail.*
import org.jetbrains.anko.bundleOf

class CompanyDetailActivity : BaseActivity() {
    companion object {
        /**
         * The check runs before any activity exists, so the page opens only when the fetched
         * company passes both checks. A failed request just shows the server message. id and
         * showJobs become extras that onCreate and bind read.
         */
        fun start(id: Long?, showJobs: Boolean? = false) {
            Si.service.companyDetail(id).enqueue(object : ResultCallback<Company>(){
                override fun onResponse(result: Result<Company>) {
                    // A null managerId, including when data itself is null, stops here.
                    if(result.data?.managerId == null){
                        ToastUtils.showShort("当前公司未认证，无法查看公司主页~")
                        return
                    }

                    // Both -1 and 0 block opening from this path, though bind still has a separate
                    // badge for status 0.
                    if(result.data?.status == -1 || result.data?.status == 0){
                        ToastUtils.showShort("当前公司已失效，无法查看公司主页~")
                        return
                    }

                    ActivityUtils.startActivity(bundleOf("id" to id,"showJobs" to showJobs), CompanyDetailActivity::class.java)
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastUtils.showShort(msg)

                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_detail)
        // The progress bar stays up until both chained requests succeed; if either fails, the
        // activity finishes instead.
        ProgressBarHelper.show(mThis)
        back_btn.onClick { onBackPressed() }
        // offset is 0 when the app bar is fully expanded and negative as it collapses, so
        // -offset/100f fades the bar in: at offset -50 the alpha is 0.5, and it reaches 1 at -100.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            company_action_bar.alpha = -offset / 100f
            company_title.alpha = -offset / 100f
            black_back.alpha = -offset / 100f
            black_collect.alpha = -offset / 100f
        })
        // -1 is the value used when the id extra is missing.
        val id = intent.getLongExtra("id", -1)
        Si.service.companyDetail(id).enqueue(object : ResultCallback<Company>() {
            override fun onResponse(result: Result<Company>) {
                // The collect query is nested inside the detail callback so that bind and the
                // button wiring run only once both answers are in.
                Si.service.isCollect(id,"COMPANY").enqueue(object : ResultCallback<Any>(){
                    override fun onResponse(collectResult: Result<Any>) {
                        bind(result.data!!)
                        // The answer is treated as a list: an empty list means not collected,
                        // while a null data or a non-empty list is shown as collected.
                        if((collectResult.data as List<*>?)?.isEmpty() == true){
                            unCollect()
                        }else{
                            collect()
                        }
                        // The button disables itself until the add or delete request returns and
                        // is re-enabled on both success and failure, so taps cannot overlap.
                        collect.onClick {
                            collect.isEnabled = false
                            // isSelected, set only by collect and unCollect, decides whether this
                            // tap removes or adds the collection.
                            if(collect.isSelected){
                                Si.service.delCollect(id,"COMPANY", 1)
                                        .enqueue(object : ResultCallback<Any>() {
                                            override fun onResponse(result: Result<Any>) {
                                                ToastUtils.showShort("取消成功")
                                                unCollect()
                                                collect.isEnabled = true
                                            }

                                            override fun onFailure(code: Int, msg: String) {
                                                ToastUtils.showShort(msg)
                                                collect.isEnabled = true
                                            }
                                        })
                            }else{
                                // result here is the outer company-detail result captured by the
                                // closure, so bizName comes from the fetched company.
                                Si.service.addCollect(id,"COMPANY",result.data?.bizName).enqueue(object : ResultCallback<Any>(){
                                    override fun onResponse(result: Result<Any>) {
                                        ToastUtils.showShort("收藏成功")
                                        collect()
                                        collect.isEnabled = true
                                    }

                                    override fun onFailure(code: Int, msg: String) {
                                        ToastUtils.showShort(msg)
                                        collect.isEnabled = true
                                    }
                                })
                            }
                        }
                        ProgressBarHelper.dismiss(mThis)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        ToastUtils.showShort(msg)
                        finish()
                    }
                })

            }

            override fun onFailure(code: Int, msg: String) {
                ToastUtils.showShort(msg)
                finish()
            }
        })

    }

    /**
     * The collected state uses the same drawable for the black and white icons.
     */
    private fun collect(){
        black_collect.setImageResource(R.drawable.ic_sc1)
        white_collect.setImageResource(R.drawable.ic_sc1)
        collect.isSelected = true
    }
    /**
     * The uncollected state uses different drawables for the black and white icons.
     */
    private fun unCollect(){
        black_collect.setImageResource(R.drawable.ic_sc2)
        white_collect.setImageResource(R.drawable.ic_sc3)
        collect.isSelected = false
    }

    private fun bind(item:Company){
        // When both conditions hold, the status-0 badge wins because it is set second.
        if(item.managerId !=null){
            vip.setImageResource(R.drawable.ic_v23)
        }
        if(item.status==0){
            vip.setImageResource(R.drawable.ic_v22)
        }
        item.bizShortname.bindTextView(company_title)
        item.bizShortname.bindTextView(name)
        item.bizName.bindTextView(full_name)
        Glide.with(mThis)
                .load(UrlUtil.getImageUrl(item.bizLogoUrl))
                .apply(RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop())
                .transition(DrawableTransitionOptions().crossFade())
                .into(avatar)

        item.bizIndustryName.bindTextView(type)
        item.scaleRange.bindTextView(scale)
        // The type-and-scale row is shown only when the industry name has non-blank text; a scale
        // alone does not reveal it.
        if(!isTrimEmpty(item.bizIndustryName)){
            type_and_scale.visibility = View.VISIBLE
        }
        item.bizSite.bindTextView(domain)
        val bundle = bundleOf("company" to item)
        val companyInfoFragment = CompanyInfoFragment()
        companyInfoFragment.arguments = bundle
        val positionsFragment = PositionFragment()
        positionsFragment.arguments = bundle
        // Tab index 0 holds the info fragment and index 1 the positions fragment; both the listJob
        // callback and showJobs below rely on index 1.
        tab_layout.setViewPager(view_pager, arrayOf("公司介绍","招聘职位"), mThis, arrayListOf(companyInfoFragment,positionsFragment))

        // Only totalRows from this answer is used, to title tab 1 with the job count; on failure
        // the plain title stays.
        Si.service.listJob(1,1,item.bizId).enqueue(object: ResultCallback<Any>(){
            @SuppressLint("SetTextI18n")
            override fun onResponse(result: Result<Any>) {
                (tab_layout.getTitleView(1) as TextView).text = "招聘职位(${result.totalRows})"

            }

            override fun onFailure(code: Int, msg: String) {

            }
        })
        // Posted so the page switch runs after the tab setup above; when showJobs is true, the
        // jobs tab is shown first.
        contentView.post {
            if (intent.getBooleanExtra("showJobs", false)) {
                view_pager.currentItem = 1
            }

        }

    }
}
