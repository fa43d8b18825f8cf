/*
 * Splash ad response with code, message and nullable placement data, so readers must null-check
 * data.
 */
package com.brabevel.yesdk.comm.bean

data class SplashAdMode (
    val code: Int,
    val data: Data?,
    val msg: String
) {
    data class Data(
        val ad_id: String,
        val ad_type: Int,
        val app_id: String,
        val platform: Int
    )
}
