package com.jalsatix.android

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.blankj.utilcode.util.SPUtils
import com.elvavio.android.app.helper.UserHelper
import com.elvavio.android.student.helper.HttpLoggingInterceptor
import com.elvavio.android.student.helper.SiResponseBodyHelper
import com.lantabex.android.xiyou.teacher.SiService
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one Retrofit service and the server it talks to.
 */
class Si private constructor() {

    @JvmField
    internal val service: SiService

    init {
        val builder = OkHttpClient.Builder()
        // First in the chain, so it sees the request object that the Call hands to the callbacks,
        // which look the body up by that object when they report an error.
        builder.addInterceptor { chain ->
            val request = chain.request()
            val response = chain.proceed(request)
            val type = response.body()?.contentType()
            if (type != null && (type.type() == "text" || type.subtype().contains("json"))) {
                SiResponseBodyHelper.save(request, response.peekBody(MAX_SAVED_BODY).string())
            }
            response
        }
        RetrofitUrlManager.getInstance().with(builder)
        // The API root has a path (/api/), which a later domain switch replaces rather than prefixes.
        RetrofitUrlManager.getInstance().startAdvancedModel(baseUrl)
        builder.addInterceptor(TOKEN)
        builder.addInterceptor(HOSTS)
        builder.addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.OnLoggingListener {
            override fun onLogging(message: String) {
                Log.d("Si", message)
            }
        }))
        service = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                // Callbacks run on the main thread, as Retrofit does on a device.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SiService::class.java)
    }

    /** One server of the debug "switch server" list. */
    class Server(val name: String, val url: String)

    companion object {
        private const val MAX_SAVED_BODY = 1024L * 1024L
        private val DEFAULT_URL: String = System.getProperty("xiyou.baseUrl") ?: "http://127.0.0.1:8090/api/"

        /** The school's API root, `scheme://host:port/api/`. */
        @JvmField
        var baseUrl: String = DEFAULT_URL

        @JvmStatic
        fun getBaseUrl(): String = baseUrl

        /** The API root of a school that names none. */
        @JvmField
        val staticUrl: String = DEFAULT_URL

        @JvmField
        val baseUrls: List<Server> = listOf(Server("默认服务器", DEFAULT_URL))

        @get:JvmName("instance_")
        val instance: Si by lazy { Si() }

        @JvmStatic
        fun getInstance(): Si = instance

        @get:JvmName("service_")
        internal val service: SiService
            get() = instance.service

        @JvmStatic
        internal fun getService(): SiService = instance.service

        /** Points every later request at another API root. */
        @JvmStatic
        fun resetBaseUrl(url: String) {
            baseUrl = url
            RetrofitUrlManager.getInstance().setGlobalDomain(url)
        }

        /** Sends the stored token as the `token` header, unless the call names one itself. */
        private val TOKEN = Interceptor { chain ->
            val request = chain.request()
            var token = UserHelper.getUser()?.token
            if (token.isNullOrEmpty()) token = SPUtils.getInstance().getString("token")
            if (request.header("token") != null || token.isNullOrEmpty()) {
                chain.proceed(request)
            } else {
                chain.proceed(request.newBuilder().header("token", token).build())
            }
        }

        /**
         * Sends requests for a host listed in the system property `xiyou.hosts`
         * (`host=http://127.0.0.1:PORT,host2=...`) to the address given for it, keeping the path.
         */
        private val HOSTS = Interceptor { chain ->
            val request = chain.request()
            val target = hosts()[request.url().host()]
            if (target == null) {
                chain.proceed(request)
            } else {
                val url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }

        private fun hosts(): Map<String, HttpUrl> {
            val map = HashMap<String, HttpUrl>()
            System.getProperty("xiyou.hosts")?.split(",")?.forEach {
                val pair = it.split("=", limit = 2)
                if (pair.size == 2) {
                    val url = HttpUrl.parse(pair[1].trim())
                    if (url != null) map[pair[0].trim()] = url
                }
            }
            return map
        }
    }
}
