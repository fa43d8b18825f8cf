/*
 * Shared SDK constants: string ad type codes "1" to "7", platform ids 1 and 2, a log prefix, the
 * version string and an init timeout.
 */
package com.brabevel.yesdk.comm

object Constants {
    const val UE_VERSION = "1.2.4"
    const val YOUE_AD_SDK = "UEAd: "
    const val TYPE_SPLASH = "1"
    const val TYPE_INTERSTITIAL = "2"
    const val TYPE_BANNER = "3"
    const val TYPE_STREAM = "4"
    const val TYPE_FULL_SCREEN_V = "5"
    const val TYPE_DRAW_STREAM = "6"
    const val TYPE_REWARD = "7"
    const val TYPE = "Android"
    const val C_PLATFORM = 1 //穿山甲SDK
    const val G_PLATFORM = 2 //广点通SDK
    const val minTimeOut = 1500 //设置初始化超时时间
}
