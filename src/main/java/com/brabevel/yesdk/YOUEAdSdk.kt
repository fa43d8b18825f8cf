/*
 * Starts the ad SDK. It checks the app id, stores it, and sets the server address. It then asks
 * the server for the per-platform ids and starts TTAdManagerHolder and GDTAdManagerHolder inside
 * the reply callback. If the result is null or carries a failure code, the managers read back
 * whatever ids were saved before.
 */
package com.brabevel.yesdk

import android.content.Context
import com.brabevel.yesdk.business.YOUEAdConfig
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.holder.GDTAdManagerHolder
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.utils.AppUtils
import com.brabevel.yesdk.utils.EffectiveConfirm
import com.brabevel.yesdk.utils.SpUtils
import com.brabevel.yesdk.utils.UELogger
import com.valtetia.locationmock.R

/**
 * SDK 入口，应用启动时（建议在 Application 中）调用一次 init，之后再加载广告
 */
object YOUEAdSdk {
    fun init(context: Context, config: YOUEAdConfig) {
        // A blank appId throws IllegalArgumentException here, before anything is saved.
        EffectiveConfirm.confirm(config.appId, "UEAd:  appId 为空，请先填写应用ID!!")
        val appContext = context.applicationContext
        SpUtils.saveString(appContext, SpUtils.YOUE_ID, config.appId)
        // URL.BaseUrl puts this value in front of each path, so it is set before the request
        // below.
        URL.base = appContext.getString(R.string.ye_ad_base_url)
        // 取各平台应用ID；请求失败时沿用上次保存的
        UERepository.getInitData(config.appId, AppUtils.getPackageName(appContext)) { result ->
            val data = result?.data
            // Both code 1 and non-null data are required; code 1 with no data counts as a failure
            // and is logged.
            if (result?.code == 1 && data != null) {
                SpUtils.saveString(appContext, SpUtils.CSJ_ID, data.csj)
                SpUtils.saveString(appContext, SpUtils.GDT_ID, data.gdt)
            } else {
                UELogger.e("Init AdInfo failed: ${result?.code} msg-${result?.msg}")
            }
            TTAdManagerHolder.init(appContext, config, SpUtils.getString(appContext, SpUtils.CSJ_ID))
            GDTAdManagerHolder.init(appContext, config, SpUtils.getString(appContext, SpUtils.GDT_ID))
        }
    }
}
