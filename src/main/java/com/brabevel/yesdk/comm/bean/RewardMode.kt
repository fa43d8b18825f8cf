/*
 * Response holding a code, a message and non-null ad placement data.
 */
package com.brabevel.yesdk.comm.bean

data class RewardMode(val code: Int,   val  data : Data,      val  msg: String) {
    data class Data(val ad_id: String,   val  ad_type: Int,      val  app_id: String,  val platform: Int)
}
