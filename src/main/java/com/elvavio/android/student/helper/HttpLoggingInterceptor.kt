/*
 * Builds two log lines for each call and hands them to the listener. The first is sent before the
 * call goes on, with the method, the URL and, for a text-like body, the whole request body. The
 * second is sent after the reply, with the status, the final URL, the elapsed milliseconds and up
 * to 64 KiB of a text-like reply body. A failed call is reported and its exception rethrown, so
 * the caller sees the same failure.
 */
package com.elvavio.android.student.helper

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okio.Buffer
import java.nio.charset.StandardCharsets

/**
 * Hands a line for every request and reply (method, URL, status, time and any text body) to the
 * listener.
 */
class HttpLoggingInterceptor(private val listener: OnLoggingListener) : Interceptor {

    interface OnLoggingListener {
        fun onLogging(message: String)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()
        val sent = StringBuilder("--> ${request.method()} ${request.url()}")
        if (requestBody != null && isText(requestBody.contentType())) {
            val buffer = Buffer()
            // The body is written into a throwaway buffer so it can be read as UTF-8 text; unlike
            // the reply, the request body has no size limit.
            requestBody.writeTo(buffer)
            sent.append('\n').append(buffer.readString(StandardCharsets.UTF_8))
        }
        listener.onLogging(sent.toString())

        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            listener.onLogging("<-- HTTP FAILED: ${request.url()} $e")
            throw e
        }
        // Nanoseconds are cut down to whole milliseconds, so 2,999,999 ns logs as 2ms.
        val ms = (System.nanoTime() - start) / 1000000
        // response.request() is the request that finally produced this reply, so after a redirect
        // the line shows the URL actually fetched.
        val received = StringBuilder("<-- ${response.code()} ${response.request().url()} (${ms}ms)")
        val responseBody = response.body()
        if (responseBody != null && isText(responseBody.contentType())) {
            // peekBody copies at most MAX_BODY bytes without consuming the body, so the caller can
            // still read all of it; longer text is cut at 64 KiB.
            received.append('\n').append(response.peekBody(MAX_BODY).string())
        }
        listener.onLogging(received.toString())
        return response
    }

    private fun isText(type: MediaType?): Boolean {
        if (type == null) return false
        // For example text/plain, application/json, application/problem+json and
        // application/x-www-form-urlencoded pass; images and multipart do not, and a missing
        // content type never does.
        return type.type() == "text" || type.subtype().contains("json") || type.subtype().contains("x-www-form-urlencoded")
    }

    private companion object {
        const val MAX_BODY = 64L * 1024L
    }
}
