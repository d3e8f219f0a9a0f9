/*
 * Receives WeChat SDK callbacks for WeChat login and sharing. An authorization response triggers a
 * code-for-token exchange, then a profile request, and both fill one WeiXinLoginEvent that is
 * posted on EventBus. Any other response is reported as a share result. Each handled path toasts
 * or posts, then finishes the activity.
 */
package com.lantabex.android.xiyou.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.jalsatix.android.Si
import com.elvavio.android.app.event.WeiXinLoginEvent
import com.elvavio.android.app.model.WeiXinApi

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WXEntryActivity : Activity() {
    /**
     * Assigned in onCreate before the first handleIntent; onNewIntent depends on that assignment
     * having run.
     */
    lateinit var mWeixinAPI: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true)
        mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID")
        mWeixinAPI.handleIntent(intent, eventHandler)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest callback.
        setIntent(intent)
        mWeixinAPI.handleIntent(intent, eventHandler)
    }

    /**
     * onReq is empty; only responses are acted on.
     */
    private val eventHandler = object : IWXAPIEventHandler {
        override fun onReq(p0: BaseReq?) {
        }

        override fun onResp(resp: BaseResp?) {
            when {
                resp is SendAuth.Resp -> {
                    // Any non-zero errCode ends the login, so an errCode of -4 shows the toast
                    // 登录失败[-4].
                    if (resp.errCode != 0) {
                        loginfail(resp.errCode.toString())
                    } else {
//                获取授权成功，拿到微信返回的code码，请求access_token
                        val code = (resp as SendAuth.Resp).code
                        getAccessToken(code)
                    }
                }
                // Any non-auth response with errCode 0 counts as a successful share. A null
                // response or a non-zero code falls to the failure branch.
                resp?.errCode == 0 -> {
                    ToastUtils.showShort("分享成功")
                    finish()
                }
                else -> {
                    ToastUtils.showShort("分享失败")
                    finish()
                }
            }
        }
    }

    /**
     * One event object per activity is shared by both requests and by loginfail; isSuccess tells
     * subscribers which outcome it carries.
     */
    val weixinLoginEvent = WeiXinLoginEvent()

    private fun getAccessToken(code: String) {
        val codeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=YOUR_WEIXIN_APP_ID" +
                "&secret=YOUR_WEIXIN_APP_SECRET" +
                "&code=$code" +
                "&grant_type=authorization_code#url_ignore"
        Si.service.requestWeixinApi(codeRequest).enqueue(object : Callback<WeiXinApi> {
            override fun onResponse(call: Call<WeiXinApi>, response: Response<WeiXinApi>) {
                // Requires HTTP success plus non-empty openid and access_token. Otherwise the HTTP
                // status is reported, so a 200 with an empty body shows 登录失败[200].
                if (!response.isSuccessful || response.body()?.openid.isNullOrEmpty() || response.body()?.access_token.isNullOrEmpty()) {
                    loginfail(response.code().toString())
                    return
                }
                weixinLoginEvent.openId = response.body()?.openid ?: ""

                val access_token = response.body()?.access_token ?: ""

                getUserInfo(access_token, weixinLoginEvent.openId)
            }

            override fun onFailure(call: Call<WeiXinApi>, t: Throwable) {
                loginfail(t.localizedMessage)
                finish()
            }
        })
    }

    private fun getUserInfo(access_token: String, openId: String) {
        val infoRequest = "https://api.weixin.qq.com/sns/userinfo?access_token=$access_token&openid=$openId#url_ignore"
        Si.service.requestWeixinApi(infoRequest).enqueue(object : Callback<WeiXinApi> {
            override fun onResponse(call: Call<WeiXinApi>, response: Response<WeiXinApi>) {
                // Only openid is required here; a missing nickname, avatar or unionid becomes "",
                // and a missing sex becomes 0.
                if (!response.isSuccessful || response.body()?.openid.isNullOrEmpty()) {
                    loginfail(response.code().toString())
                    return
                }
                weixinLoginEvent.nickname = response.body()?.nickname ?: ""
                weixinLoginEvent.gender = response.body()?.sex ?: 0
                weixinLoginEvent.icon = response.body()?.headimgurl ?: ""
                weixinLoginEvent.unionId = response.body()?.unionid ?: ""
                weixinLoginEvent.isSuccess = true

                // The event is posted before finish, so subscribers receive it while this activity
                // closes.
                EventBus.getDefault().post(weixinLoginEvent)
                finish()
            }

            override fun onFailure(call: Call<WeiXinApi>, t: Throwable) {
                loginfail(t.localizedMessage)
                finish()
            }
        })
    }

    /**
     * Marks the shared event as failed, posts it, shows the code in a toast and closes the
     * activity.
     */
    private fun loginfail(code: String) {
        weixinLoginEvent.isSuccess = false
        EventBus.getDefault().post(weixinLoginEvent)
        ToastUtils.showShort("登录失败[${code}]")
        finish()
    }
}
