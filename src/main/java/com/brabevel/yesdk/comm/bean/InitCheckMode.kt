/*
 * Gson maps the JSON keys "1" and "2" to csj and gdt, matching C_PLATFORM and G_PLATFORM. Either
 * may be null.
 */
package com.brabevel.yesdk.comm.bean

import com.google.gson.annotations.SerializedName

data class InitCheckMode(
    val code: Int,
    val `data`: Data?,
    val msg: String
) {
    data class Data(
        @SerializedName("1")
        val csj: String?,
        @SerializedName("2")
        val gdt: String?
    )
}
