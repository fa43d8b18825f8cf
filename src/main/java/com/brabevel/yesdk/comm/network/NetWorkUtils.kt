/*
 * Wraps HttpURLConnection for the SDK's server calls. Each request starts a thread of its own, and
 * the shared Gson instance and main-thread Handler turn the reply into an onSuccess or onFailed
 * call. Non-2xx statuses report their own code. Any thrown exception reports -1, and that includes
 * a null parse result.
 */
package com.brabevel.yesdk.comm.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URLEncoder
import kotlin.concurrent.thread

object NetWorkUtils {
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    interface ObjectCallback<in T> {
        fun onSuccess(result: T?)

        /**
         * code 为 HTTP 状态码，连接或解析出错时为 -1
         */
        fun onFailed(code: Int, e: Exception?)
    }

    /**
     * 后台线程请求，应答 JSON 按 cls 解析，回调在主线程。POST 以表单提交参数，GET 拼在地址后
     */
    fun <T> doHttpRequest(method: String, url: String, params: Map<String, String>, cls: Class<T>, callback: ObjectCallback<T>) {
        thread {
            try {
                // Empty params give an empty form, so a GET goes to url unchanged. For example,
                // {a=1, b=x y} becomes a=1&b=x+y.
                val form = params.entries.joinToString("&") {
                    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
                }
                val post = method.equals("POST", true)
                val conn = java.net.URL(if (post || form.isEmpty()) url else "$url?$form").openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = method
                    if (post) {
                        conn.doOutput = true
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                        // Kotlin's toByteArray uses UTF-8, which matches the UTF-8 used for
                        // encoding.
                        conn.outputStream.use { it.write(form.toByteArray()) }
                    }
                    val status = conn.responseCode
                    // Reading responseCode throws when the connection breaks, and the catch turns
                    // that into onFailed(-1).
                    if (status !in 200..299) {
                        mainHandler.post { callback.onFailed(status, null) }
                        return@thread
                    }
                    val body = conn.inputStream.bufferedReader().use { it.readText() }
                    // Gson returns null for an empty body; throwing here sends that case to
                    // onFailed(-1).
                    val result = gson.fromJson(body, cls) ?: throw IllegalStateException("Empty answer from $url")
                    mainHandler.post { callback.onSuccess(result) }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                mainHandler.post { callback.onFailed(-1, e) }
            }
        }
    }
}
