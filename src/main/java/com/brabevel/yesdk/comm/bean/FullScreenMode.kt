/*
 * Holds a code, a message and an optional Data record with app, ad id, platform and type.
 */
package com.brabevel.yesdk.comm.bean

data class FullScreenMode(
    val code: Int,
    val `data`: Data?,
    val msg: String
) {
    data class Data(
        val app_id: String,
        val ad_id: String,
        val platform: Int,
        val ad_type: Int
    )
}
