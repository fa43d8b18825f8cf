package com.brabevel.yesdk.comm.network

object URL {
    /**
     * 服务器地址，SDK 初始化时从资源 ye_ad_base_url 读入
     */
    var base = ""

    fun BaseUrl(path: String): String = base + path
}
