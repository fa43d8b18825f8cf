/*
 * getInitData builds POST parameters and passes them to getObject. getObject hands the request to
 * NetWorkUtils with the target class and adapts the untyped callback into a nullable typed block.
 * As a result, block gets null both on request failure and when a success result is null.
 */
package com.brabevel.yesdk.comm

import com.brabevel.yesdk.comm.bean.InitCheckMode
import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.utils.UELogger

object UERepository {
    /**
     * 向服务器取两个平台的应用ID；请求失败时 block 收到 null
     */
    fun getInitData(appId: String, packageName: String, block: (InitCheckMode?) -> Unit) {
        // app_type is always the constant "Android", while the other two values come from the
        // caller.
        val params = hashMapOf("app_id" to appId, "package_name" to packageName, "app_type" to Constants.TYPE)
        getObject("POST", "ad/api/init", params, InitCheckMode::class.java, block)
    }

    private fun <T> getObject(method:String, url:String, params: HashMap<String, String>, cls: Class<T>, block: (T?) -> Unit) {
        NetWorkUtils.doHttpRequest(
            method,
            URL.BaseUrl(url),
            params,
            cls,
            object : NetWorkUtils.ObjectCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    // Class.cast passes null through unchanged but throws ClassCastException if
                    // the result is a different type.
                    block(cls.cast(result))
                }
                override fun onFailed(code: Int, e: Exception?) {
                    UELogger.e("Request $url failed!! See: errorCode: $code", e)
                    block(null)
                }
            }
        )
    }
}
