/*
 * Retrofit callback that turns a Result response into the subclass hooks onResponse(Result) or
 * onFailure(code, msg). Some HTTP statuses are handled before the body is read. Otherwise the
 * body's code decides success, and some codes also post a sticky ReLogin event. Failures go
 * through onFailureAndReport, which notifies the subclass and then sends an error report through
 * Si.service with the request and saved response bodies. The finally blocks clear
 * SiResponseBodyHelper's entry for the request.
 */
package com.elvavio.android.app.model

import android.util.Log

import com.google.gson.JsonSyntaxException
import com.lantabex.android.xiyou.teacher.ReLogin
import com.lantabex.android.xiyou.teacher.SiService
import com.jalsatix.android.Si
import com.elvavio.android.app.helper.UserHelper
import com.elvavio.android.student.helper.SiResponseBodyHelper

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.nio.charset.StandardCharsets

import okio.Buffer

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class ResultCallback<T> : Callback<Result<T>> {


    override fun onResponse(call: Call<Result<T>>, response: Response<Result<T>>) {
        try {
            val code = response.code()
            when (code) {
                // A 404 counts as success: the subclass gets an empty Result with code 200, result
                // 1 and null data.
                404 -> {
                    val result = Result<T>()
                    result.code = 200
                    result.result = 1
                    onResponse(result)
                    return
                }
                401 -> {
                    onFailureAndReport(401, "用户无权限访问，请联系管理员", call)
                    return
                }
                400 -> {
                    onFailureAndReport(400, "参数格式错误，请联系管理员", call)
                    return
                }
                421 -> {
                    onFailureAndReport(421, "连接过多，请稍候重试", call)
                    return
                }
                502 -> {
                    onFailureAndReport(502, "系统正在维护，请稍候重试", call)
                    return
                }
                504 -> {
                    onFailureAndReport(504, "处理超时，请稍候重试", call)
                    return
                }
                413 -> {
                    onFailureAndReport(413, "文件大小超过限制，请处理后重新上传", call)
                    return
                }
            }

            // A missing body, with no HTTP status handled above, is reported with code -1.
            val result = response.body()
            if (result == null) {
                onFailureAndReport(-1, "服务器返回数据错误，请稍后重试", call)
                return
            }

            // Codes 200 and 0 succeed, and so does any code on the device-clear or logout URLs.
            // For example, 50001 from logout still reaches onResponse and posts no ReLogin.
            if (result.code != 200 && result.code != 0 && !call.request().url().toString().contains("api/sys/token/device/clear") && !call.request().url().toString().contains("api/sys/user/logout")) {
                onFailureAndReport(result.code, "[${result.code}]${result.msg ?: ""}", call)

                if (result.code == 40014 || result.code == 42001 || result.code == 50001 || result.code == 50002 || result.code == 50004) {
                    // A sticky post also reaches ReLogin subscribers that register after this
                    // point.
                    EventBus.getDefault().postSticky(ReLogin())
                }

                if (result.code == 50003 || result.code == 50005) {
                    EventBus.getDefault().postSticky(ReLogin())
                }
            } else {
                onResponse(result)
            }
        } catch (e: Throwable) {
            onFailure(call, e)
            Log.e("XiYouError", "", e)
            e.printStackTrace()
        } finally {
            // This runs after reportSiError has already read the saved body, because that read
            // happens synchronously.
            SiResponseBodyHelper.remove(call.request())
        }
    }


    //请求错误且服务器没有正常返回
    override fun onFailure(call: Call<Result<T>>, t: Throwable) {
        try {
            // Every transport failure uses code -1, and only the message depends on the exception
            // type.
            onFailureAndReport(-1, when (t) {
                is ConnectException -> "网络连接不可能用,请检查网络或稍后重试"
                is SocketTimeoutException -> "连接服务器超时,请检查网络或稍后重试"
                is JsonSyntaxException -> "服务器数据解析错误,请稍后重试"
                else -> "未知错误:${t.localizedMessage}"
            }, call)
        } catch (e: Throwable) {
            Log.e("XiYouError", "", e)
        } finally {
            SiResponseBodyHelper.remove(call.request())
        }
    }


    /**
     * Exceptions here are swallowed, so a failed report cannot disturb the failure path that
     * called it.
     */
    private fun reportSiError(call: Call<Result<T>>, msg: String) {
        try {
            Si.service.postSiError(
                    UserHelper.getUser()?.mobile,
                    null,
                    call.request().method(),
                    call.request().url().toString(),
                    getParam(call),
                    SiResponseBodyHelper.load(call.request()),
                    msg
            ).enqueue(object : Callback<Any> {
                // Here call is the report request itself, which shadows the outer parameter.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    SiResponseBodyHelper.remove(call.request())
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    SiResponseBodyHelper.remove(call.request())
                }
            })
        } catch (e: Throwable) {
        }
    }

    /**
     * Writes the request body into an okio Buffer and reads it back as UTF-8, or returns an empty
     * string when there is no body.
     */
    private fun getParam(call: Call<Result<T>>): String {
        val buffer = Buffer()
        call.request().body()?.writeTo(buffer)
        return buffer.readString(StandardCharsets.UTF_8)
    }

    private fun onFailureAndReport(code: Int, msg: String, call: Call<Result<T>>) {
        // The subclass is notified before the report is queued.
        onFailure(code, msg)
        reportSiError(call, msg)
    }


    abstract fun onResponse(result: Result<T>)


    abstract fun onFailure(code: Int, msg: String)
}
