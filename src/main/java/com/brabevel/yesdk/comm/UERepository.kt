package com.brabevel.yesdk.comm

import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL

object UERepository {
    fun getInitData() {

    }

    /**
     * Every request goes through URL.BaseUrl, so callers pass only the path.
     */
    private fun <T> getObject(method:String, url:String, params: HashMap<String, String>, cls: Class<T>) {
        NetWorkUtils.doHttpRequest(
            method,
            URL.BaseUrl(url),
            params,
            cls,
            object : NetWorkUtils.ObjectCallback {
                // The parsed result arrives as Any?, so it has to be cast to cls before use.
                override fun onSuccess(t: Any?) {

                }
                override fun onFailed(code: Int, e: Exception) {

                }
            }
        )
    }
}
