/*
 * Binds each FriendFuture to a list row that shows an avatar, a name, a message and a status label
 * chosen by the request type. Rows are reused through a ViewHolder kept in the view tag. Avatars
 * load asynchronously: the user profile is fetched first, then Glide loads its face URL as a
 * circle-cropped image. For incoming pending requests the label becomes an agree button. Tapping
 * it calls the backend, accepts the request through the presenter, calls the backend again on
 * success, then marks the item decided and redraws the list.
 */
package com.tencent.qcloud.timchat.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.tencent.TIMFriendResult
import com.tencent.TIMFriendshipManager
import com.tencent.TIMFutureFriendType
import com.tencent.TIMUserProfile
import com.tencent.TIMValueCallBack
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter
import com.tencent.qcloud.timchat.model.FriendFuture
import com.lantabex.android.xiyou.R
import com.jalsatix.android.Si
import com.elvavio.android.app.model.Result
import com.elvavio.android.app.model.ResultCallback
import com.elvavio.android.student.util.onClick

/**
 * 好友管理列表适配器
 */
class FriendManageMessageAdapter(context: Context, private val resourceId: Int, objects: List<FriendFuture>) : ArrayAdapter<FriendFuture>(context, resourceId, objects) {

    /**
     * Holds the child views, looked up once per inflated row, so that recycled rows skip
     * findViewById.
     */
    inner class ViewHolder {
        internal var des: TextView? = null
        internal var name: TextView? = null
        internal var status: TextView? = null
        internal var avatar: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        val resources = context.resources
        if (convertView != null) {
            view = convertView
            // A recycled view always carries a holder, because newly inflated views get their tag
            // set before they are returned.
            holder = convertView.tag as ViewHolder//得到Item的缓存
        } else {
            view = LayoutInflater.from(context).inflate(resourceId, null)
            holder = ViewHolder()
            //找到view并放入缓存
            holder.avatar = view.findViewById<View>(R.id.avatar) as ImageView
            holder.name = view.findViewById<View>(R.id.name) as TextView
            holder.des = view.findViewById<View>(R.id.description) as TextView
            holder.status = view.findViewById<View>(R.id.status) as TextView
            view.tag = holder
        }

        val item = getItem(position)
        val avatarView = holder.avatar!!
        // Records which identifier this row currently shows, so the profile callback can tell
        // whether the row has been recycled. Example: if the row moves from user A to user B
        // before A's profile arrives, the callback sees tag B and returns without loading.
        avatarView.setTag(R.id.avatar, item!!.identify)
        //异步加载头像
        TIMFriendshipManager.getInstance().getUsersProfile(arrayListOf(item!!.identify), object : TIMValueCallBack<List<TIMUserProfile>> {
            override fun onError(i: Int, s: String?) {

            }

            override fun onSuccess(timUserProfiles: List<TIMUserProfile>) {
                if (avatarView.getTag(R.id.avatar) != item.identify) return
                // The request asks for a single identifier, so only the first profile is used.
                Glide.with(view.context).load(timUserProfiles[0].faceUrl).apply(
                        RequestOptions().placeholder(R.drawable.ic_avatar).circleCrop()
                ).transition(DrawableTransitionOptions().crossFade()).into(avatarView)
            }
        })
        val profiles = ArrayList<String>()
        profiles.add(item.identify)

        holder.name!!.text = item.name
        holder.des!!.text = item.message
        // Resets color, background and listener, since a recycled row may still carry the
        // agree-button styling and handler from an incoming-request item.
        holder.status!!.setTextColor(resources.getColor(R.color.text_gray1))
        holder.status!!.setBackgroundColor(0)
        holder.status!!.setOnClickListener(null)
        when (item.type) {

        //如果type是pendency in说明没有处理这条好友申请
            TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE -> {
                holder.status!!.text = resources.getString(R.string.newfri_agree)
                holder.status!!.setBackgroundResource(R.drawable.sp_bg_a111)
                holder.status!!.setTextColor(resources.getColor(R.color.C))
                // beforeAddFriend is sent and acceptFriendRequest starts at once, without waiting
                // for the first call. Both backend callbacks ignore the result.
                holder.status!!.onClick {
                            Si.service.beforeAddFriend(item.identify).enqueue(object : ResultCallback<Any>() {
                                override fun onResponse(result: Result<Any>) {

                                }
                                override fun onFailure(code: Int, msg: String) {

                                }
                            })
                            FriendshipManagerPresenter.acceptFriendRequest(item.identify, object : TIMValueCallBack<TIMFriendResult> {
                                override fun onError(code: Int, msg: String) {
                                }

                                override fun onSuccess(res: TIMFriendResult) {
                                    //设置成已处理状态
                                    Si.service.addFriendSuccess(item.identify).enqueue(object : ResultCallback<Any>() {
                                        override fun onResponse(result: Result<Any>) {
                                        }

                                        override fun onFailure(code: Int, msg: String) {

                                        }
                                    })


                                    // Mutates the item held by the adapter. The redraw then
                                    // rebinds this row through the DECIDE branch, which shows the
                                    // accepted label and sets no click handler.
                                    item!!.type = TIMFutureFriendType.TIM_FUTURE_FRIEND_DECIDE_TYPE
                                    notifyDataSetChanged()
                                }
                            })
                        }

            }
            TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE -> holder.status!!.text = resources.getString(R.string.newfri_wait)//等待对方处理
            TIMFutureFriendType.TIM_FUTURE_FRIEND_DECIDE_TYPE -> holder.status!!.text = resources.getString(R.string.newfri_accept)//已经添加好友了

        }
        return view
    }
}
