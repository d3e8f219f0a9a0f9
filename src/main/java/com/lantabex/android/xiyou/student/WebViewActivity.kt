/*
 * Shows a web page and lets that page drive the native screen through a JavaScript bridge
 * registered as "appJS". start() packs the url, params, headers and token extras; onCreate
 * configures the view, its clients and the bridge, then calls loadUrl, which appends params and a
 * timestamp. Links on the start url's host stay in the view and are reloaded with the token
 * header, and other links go to an outside app. Upload requests from the page store uploadId and
 * uploadBizKey and open a picker. onActivityResult then uploads the chosen file and hands the
 * result back to the page's onPickXiYouResult function.
 */
package com.lantabex.android.xiyou.student

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.sobot.chat.SobotApi
import com.sobot.chat.SobotUIConfig
import com.sobot.chat.api.model.Information
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.lantabex.android.xiyou.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.elvavio.android.app.helper.PictureSelectorHelper
import com.elvavio.android.app.helper.UserHelper
import com.elvavio.android.base.BaseActivity
import com.elvavio.android.student.event.OnlineResumeEditFinishEvent
import com.elvavio.android.student.helper.FileChooseHelper
import com.elvavio.android.student.helper.UploadHelper
import com.elvavio.android.student.util.onClick
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.bundleOf
import java.io.File
import java.net.URI

class WebViewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val target = Uri.parse(url)
                // A missing url extra parses to a Uri with a null host, and then every link is
                // handed to the system.
                val trustedHost = Uri.parse(intent.getStringExtra("url") ?: "").host
                val isWeb = target.scheme.equals("http", true) || target.scheme.equals("https", true)
                if (!isWeb || trustedHost == null || !trustedHost.equals(target.host, true)) {
                    // 非本站或非网页链接交给系统处理
                    try {
                        // If no app can handle the link, the exception is swallowed and the tap
                        // does nothing.
                        startActivity(Intent(Intent.ACTION_VIEW, target))
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
                findViewById<WebView>(R.id.webView).loadUrl(url, mapOf("token" to token))
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {

            }
        }

        // The page's own title fills pageTitle; AppJs.setTitle writes the same view, so whichever
        // runs last is shown.
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                findViewById<TextView>(R.id.pageTitle).text = title
            }
        }

        findViewById<WebView>(R.id.webView).addJavascriptInterface(AppJs(), "appJS")
        // Adds the app version name and code, the Android release and the device model to the user
        // agent string the view sends with each request.
        findViewById<WebView>(R.id.webView).settings.userAgentString += " xiyou/${AppUtils.getAppVersionName()} ${AppUtils.getAppVersionCode()} Android${Build.VERSION.RELEASE} (${DeviceUtils.getModel()})"

        findViewById<TextView>(R.id.pageClose).onClick {
            finish()
        }
        findViewById<ImageView>(R.id.pageBack).onClick {
            onBackPressed()
        }

        CookieManager.getInstance().setAcceptCookie(true)
        // The third-party cookie and mixed content settings below exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById<WebView>(R.id.webView), true)
            // 0: 允许混合内容
            findViewById<WebView>(R.id.webView).settings.mixedContentMode = 0
        }


        // Called after the clients and the bridge are set, so the first page already has appJS and
        // the link handling.
        loadUrl()
    }

    private fun loadUrl() {
        var url = intent.getStringExtra("url")
        val params = intent.getStringExtra("params")
        val headers = intent.getStringExtra("headers")

        // u is parsed before params are appended, so its query reflects only the original url.
        val u = URI(url)
        if (!params.isNullOrEmpty()) {
            url += u.query.let { if (it.isNullOrEmpty()) "?" else "&" } + params
        }

        // The current time makes each load's address distinct; "?" is used only when neither
        // params nor an existing query is already in the url.
        url += (if (params.isNullOrEmpty() && u.query.isNullOrEmpty()) "?t=" else "&t=") + System.currentTimeMillis()

        //加载URL
        findViewById<WebView>(R.id.webView).loadUrl(url, getHeaders(headers))
    }

    /**
     * Parses "k1=v1&k2=v2", splitting each pair at its first '='. A pair without '=' becomes both
     * key and value, and a repeated key keeps its last value. A null headers extra falls back to
     * the token header alone; otherwise the parsed map replaces the token header instead of adding
     * to it.
     */
    private fun getHeaders(headers: String?): Map<String, String> {
        val kvs = headers?.split("&")?.associate { Pair(it.substringBefore("="), it.substringAfter("=")) }

        return if (kvs.isNullOrEmpty()) mapOf("token" to token) else kvs
    }

    /**
     * Uses the key_token extra when it is non-empty, otherwise the logged-in user's token,
     * otherwise an empty string.
     */
    private val token: String
        get() = if (intent.getStringExtra("key_token").isNullOrEmpty()) UserHelper.getUser()?.token ?: "" else intent.getStringExtra("key_token")

    /**
     * Set by the pick calls from the page and read back in onActivityResult when the upload
     * starts.
     */
    var uploadId = ""
    var uploadBizKey = ""

    /**
     * Its methods are called from page JavaScript off the UI thread, so the ones that touch views
     * post their work with runOnUiThread.
     */
    inner class AppJs {

        @JavascriptInterface
        fun setActionBarBackground(style: Int) {
            runOnUiThread {
                findViewById<RelativeLayout>(R.id.page_actionbar).setBackgroundResource(when (style) {
                    0 -> {
                        findViewById<ImageView>(R.id.pageBack).visibility = View.VISIBLE
                        findViewById<View>(R.id.pageDivider).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.pageClose).visibility = View.GONE
                        R.drawable.bg_webv_1
                    }
                    1 -> {
                        findViewById<ImageView>(R.id.pageBack).visibility = View.GONE
                        findViewById<View>(R.id.pageDivider).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.pageClose).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.pageClose).setTextColor(resources.getColor(R.color.J))
                        R.drawable.bg_webv_2
                    }
                    else -> {
                        findViewById<ImageView>(R.id.pageBack).visibility = View.GONE
                        findViewById<View>(R.id.pageDivider).visibility = View.GONE
                        findViewById<TextView>(R.id.pageClose).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.pageClose).setTextColor(resources.getColor(R.color.C))
                        R.drawable.bg_webv_0
                    }
                })
            }
        }

        @JavascriptInterface
        fun setTitle(title: String) {
            runOnUiThread {
                findViewById<TextView>(R.id.pageTitle).text = title
            }
        }

        @JavascriptInterface
        fun pickXiYouImg(id: String, bizKey: String) {
            uploadId = id
            uploadBizKey = bizKey
            runOnUiThread {
                PictureSelectorHelper.start(mThis, 1)
            }
        }

        @JavascriptInterface
        fun pickXiYouFile(id: String, bizKey: String, types: String) {
            uploadId = id
            uploadBizKey = bizKey
            runOnUiThread {
                FileChooseHelper.start(mThis, types)
            }
        }

        @JavascriptInterface
        fun pickXiYouAll(id: String, bizKey: String, types: String) {
            runOnUiThread {
                FileChooseHelper.showBottomSheet(mThis, {
                    pickXiYouImg(id, bizKey)
                }, {
                    pickXiYouFile(id, bizKey, types)
                })
            }
        }

        @JavascriptInterface
        fun bindPhoneSuccess() {
            // An activity that started this screen through start() with a request code receives
            // RESULT_OK.
            runOnUiThread {
                setResult(RESULT_OK)
                finish()
            }
        }

        @JavascriptInterface
        fun examFinished(applyId: Long) {
            runOnUiThread {
                setResult(RESULT_OK)
                finish()
            }
        }

        @JavascriptInterface
        fun goServer() {
            runOnUiThread {
                //初始化配置信息
                val info = Information()
                info.appkey = "YOUR_SOBOT_APP_KEY"
                SobotApi.startSobotChat(mThis, info)
                SobotUIConfig.sobot_titleBgColor = R.color.J
            }
        }

        @JavascriptInterface
        fun resumeEditFinish() {
            EventBus.getDefault().post(OnlineResumeEditFinishEvent())
        }

        @JavascriptInterface
        fun close() {
            this@WebViewActivity.finish()
        }

        @JavascriptInterface
        fun share(url: String, title: String, content: String) {
            runOnUiThread {
                val web = UMWeb(url)
                web.title = title//标题
                web.setThumb(UMImage(mThis, R.drawable.ic_sm1))  //缩略图
                web.description = content//描述

                ShareAction(mThis as Activity)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setCallback(object : UMShareListener {
                            override fun onStart(p0: SHARE_MEDIA?) {
                            }

                            override fun onResult(p0: SHARE_MEDIA?) {
                                ToastUtils.showShort("分享完成")
                            }

                            override fun onCancel(p0: SHARE_MEDIA?) {
                            }

                            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                ToastUtils.showShort(p1?.localizedMessage)
                            }
                        })
                        .open()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results that carry data are handled. Both branches upload one file and
        // call the page's onPickXiYouResult(id, resPath), quoting each value; a null field arrives
        // as the text "null".
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片、视频、音频选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Only the first entry of the selection is uploaded, using its compressed file
                    // path.
                    mThis.let { ctx ->
                        UploadHelper.upload(ctx, arrayListOf(File(selectList[0].compressPath)), uploadId, 0, bizKeyParam = uploadBizKey) { result ->
                            findViewById<WebView>(R.id.webView).evaluateJavascript("javascript:onPickXiYouResult(\"${result.data?.id}\",\"${result.data?.resPath}\")", null)
                        }
                    }
                }

                // 文件选择结果
                18728 -> {
                    // Path of the file returned by the chooser opened from pickXiYouFile.
                    val filePath = FileChooseHelper.getFilePath(data);
                    UploadHelper.upload(mThis, arrayListOf(File(filePath)), uploadId, 0, bizKeyParam = uploadBizKey) { result ->
                        //注意这里javascript函数名
                        findViewById<WebView>(R.id.webView).evaluateJavascript("javascript:onPickXiYouResult(\"${result.data?.id}\",\"${result.data?.resPath}\")", null)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back steps through the page history first and leaves the screen only when no history
        // remains.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears every cookie in the shared cookie manager, not only those of this page, before
        // the view is destroyed.
        CookieManager.getInstance().removeAllCookie()// 清理cookie
        findViewById<WebView>(R.id.webView).destroy() // 释放
    }

    companion object {
        /**
         * A result is delivered only when both an activity and a requestCode above zero are given.
         * For example, start(url, activity = this) keeps the default requestCode 0 and starts
         * without a result.
         */
        fun start(url: String?, params: String? = null, headers: String? = null, activity: Activity? = null, requestCode: Int = 0, token: String? = null) {
            val bundle = bundleOf("url" to url, "params" to params, "key_token" to token, "headers" to headers)
            if (activity != null && requestCode > 0) {
                ActivityUtils.startActivityForResult(bundle, activity, WebViewActivity::class.java, requestCode)
            } else {
                ActivityUtils.startActivity(bundle, WebViewActivity::class.java)
            }
        }
    }
}
