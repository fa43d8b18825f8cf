package com.brabevel.yesdk.comm.bean

data class DrawStreamMode(
    val code: Int,
    val `data`: Data?,
    val msg: String
) {
    data class Data(
        val ad_id: String,
        val ad_type: Int,
        val app_id: String,
        val platform: Int
    )
}
