/*
 * Starts the GDTADManager SDK at most once: init ignores a null or blank app id, and doInit checks
 * a private flag so that later calls do nothing.
 */
package com.brabevel.yesdk.comm.holder

import android.content.Context
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.setting.GlobalSetting
import com.brabevel.yesdk.business.YOUEAdConfig
import com.brabevel.yesdk.utils.UELogger

/**
 * 广点通
 */

object GDTAdManagerHolder {
    private var _sInit: Boolean = false

    fun init(context: Context, config: YOUEAdConfig, appId: String?) {
        if (!appId.isNullOrBlank()) {
            doInit(context, config, appId)
        }

    }

    private fun doInit(context: Context, config: YOUEAdConfig, appId: String) {
        if (!_sInit) {
            //广点通SDK 初始化
            UELogger.i("g Module Start Loading")
            GDTADManager.getInstance().initWith(context, appId)
            // The channel comes from the shared YOUEAdConfig, so that config must be filled in
            // before init.
            GlobalSetting.setChannel(config.channel)
            GlobalSetting.setEnableMediationTool(true)
            // The flag is set only after the SDK calls return, so if initWith throws, it stays
            // false and a later init retries.
            _sInit = true
        }
    }


    val isInit: Boolean
        get() = _sInit
}
