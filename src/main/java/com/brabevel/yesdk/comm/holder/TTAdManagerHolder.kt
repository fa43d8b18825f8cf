/*
 * Wraps TTAdSdk startup so that it runs at most once. init drops a null or blank id. doInit builds
 * a TTAdConfig from YOUEAdConfig, calls TTAdSdk.init, and then sets the flag read by isInit. get
 * returns TTAdSdk's manager directly and does not check the flag.
 */
package com.brabevel.yesdk.comm.holder

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.brabevel.yesdk.business.YOUEAdConfig
import com.brabevel.yesdk.utils.UELogger

/**
 * 传入context对象，建议传入ApplicationContext；
 * 只需要调用一次，在获取TTAdManager实例之前调用。
 */
object TTAdManagerHolder {
    private var _sInit: Boolean = false

    val isInit: Boolean
        get() = _sInit

    fun get():TTAdManager{
        return TTAdSdk.getAdManager()
    }
    fun init(context: Context, config: YOUEAdConfig, id: String?) {
        if (!id.isNullOrBlank()) {
            doInit(context, config, id)
        }
    }

    private  fun doInit(context: Context, config: YOUEAdConfig, id: String) {
        if (!_sInit) {
            UELogger.i("c Module Start Loading")
            TTAdSdk.init(context, buildConfig(config, id))
            // The flag is set after TTAdSdk.init returns, so a throw leaves it false and a later
            // init tries again.
            _sInit = true
        }
    }

    /**
     * 配置文件
     */
    private  fun buildConfig(config: YOUEAdConfig, appId: String): TTAdConfig {
        // App name, debug logging and multi-process support come from YOUEAdConfig; every other
        // option here is fixed.
        return TTAdConfig.Builder()
                //融合appid
                .appId(appId)
                .appName(config.appName)
                .useTextureView(true)
                // 是否允许sdk展示通知栏提示
                .allowShowNotify(true)
                // 测试阶段打开，可以通过日志排查问题
                .debug(config.isDeBug)
                .directDownloadNetworkType(4)
                .supportMultiProcess(config.isMultiProcess)
                // 是否需要在需要的时候清除下任务的状态
                .needClearTaskReset()
                .build()

    }
}
