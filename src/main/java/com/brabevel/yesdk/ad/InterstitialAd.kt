/*
 * Loads interstitial ads for an Activity by asking a server which of two platforms and which ad ID
 * to use, then driving a TTInterstitial or TXInterstitial object to match. A setter stores the
 * Activity and the placement settings. loadInterstitialAd then builds both platform objects and
 * calls showInterstitialAd. That method first loads the platform and ID cached in SpUtils from the
 * previous run, if there is one, and then refreshes that cache from the server.
 * getCheckInterstitialAd sends the POST request and retries it, and the render-error listener asks
 * again with the failing platform; SpUtils keys and retryCount carry state across these calls.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import com.qq.e.ads.cfg.VideoOption
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.Constants.G_PLATFORM
import com.brabevel.yesdk.comm.bean.InterstitialAdMode
import com.brabevel.yesdk.comm.event.UEInterstitialEvent
import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.csj.TTInterstitial
import com.brabevel.yesdk.comm.platform.gdt.TXInterstitial
import com.brabevel.yesdk.listener.InterstitialAdListener
import com.brabevel.yesdk.listener.InterstitialMediaListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.AppUtils
import com.brabevel.yesdk.utils.EffectiveConfirm
import com.brabevel.yesdk.utils.SpUtils
import com.brabevel.yesdk.utils.UELogger

/**
 * Calls must come in a fixed order: a setInterstitialAdConfig overload, then loadInterstitialAd,
 * and only then the listener setters, show and destroy, because those use lateinit objects that
 * loadInterstitialAd creates and otherwise throw UninitializedPropertyAccessException.
 */
class InterstitialAd {
    /* 上下文 */
    internal lateinit var mContext: Activity
    /* CodeId */
    private var codeId = ""
    /* 广告为横版或竖版 */
    private var isVertical = true
    /* 视频时长 */
    private var min = 5
    /**
     * These default duration bounds reach only the TXInterstitial object, as its minimum and
     * maximum video duration.
     */
    private var max = 61
    /* 重试次数 和 当前重试次数 */
    internal var retryFrequency = 2
    internal var retryCount = 0

    /* 是否设置广告属性 */
    private var isSetConfig = false
    /**
     * Set by the AdPlacement overload; when present, its ad ID, orientation and durations take
     * precedence over codeId, isVertical, min and max.
     */
    private var mConfig: AdPlacement? = null

    /* 穿山甲插屏广告对象 */
    internal lateinit var mTTInterstitial: TTInterstitial
    /* 广点通插屏广告对象 */
    internal lateinit var mTXInterstitial: TXInterstitial

    /**
     * Receives errors once retries are used up, and is also passed to both platform objects.
     */
    internal lateinit var mInterstitialListener: InterstitialAdListener

    /**
     * 设置广告配置
     * @param context Activity 上下文
     * @param posId String 广告位ID
     * @param isVertical Boolean 横竖屏
     * @param minVideoDuration Int 最短视频长度
     * @param maxVideoDuration Int 最长视频长度
     */
    @Deprecated("Deprecated")
    fun setInterstitialAdConfig(context: Activity, posId: String, isVertical: Boolean, minVideoDuration: Int, maxVideoDuration: Int): InterstitialAd {
        this.mContext = context
        this.codeId = posId
        this.isVertical = isVertical
        this.min = minVideoDuration
        this.max = maxVideoDuration
        // loadInterstitialAd checks this flag through EffectiveConfirm before it uses mContext.
        isSetConfig = true
        return this
    }

    /**
     * 设置广告配置
     * @param context Activity 上下文
     * @param config AdPlacement 广告配置对象，广告位ID、横竖屏、最短视频长度和最长视频长度。
     */
    fun setInterstitialAdConfig(context: Activity, config: AdPlacement): InterstitialAd {
        this.mContext = context
        this.mConfig = config
        isSetConfig = true
        return this
    }

    /**
     * 加载广告
     * @param option VideoOption 插屏视频广告配置
     * @param interstitialListener InterstitialAdListener 插屏广告监听器
     */
    fun loadInterstitialAd(option: VideoOption, interstitialListener: InterstitialAdListener) {
        EffectiveConfirm.confirm(isSetConfig, "UEAd:  Please Call the Method 'BannerConfig' First!! ")
        this.mInterstitialListener = interstitialListener
        // Resetting here gives every load a fresh retry budget in getCheckInterstitialAd.
        this.retryCount = 0

        // The Elvis fallbacks apply only when mConfig is null or the value read from it is null.
        val isVerticalAd = mConfig?.vertical ?: isVertical
        val cMin = mConfig?.minVideoDuration ?: min
        val cMax = mConfig?.maxVideoDuration ?: max

        // 处理横竖屏切换
        if((SpUtils.getInt(mContext, "interstitial_last_orientation")) == 1 && !isVerticalAd)
            SpUtils.saveInt(mContext, "interstitial_last_platform", 0)
        else if (SpUtils.getInt(mContext, "interstitial_last_orientation") == 2 && isVerticalAd)
            SpUtils.saveInt(mContext, "interstitial_last_platform", 0)
        // 横竖屏属性赋值
        if(isVerticalAd)
            SpUtils.saveInt(mContext, "interstitial_last_orientation", 1)
        else if (!isVerticalAd)
            SpUtils.saveInt(mContext, "interstitial_last_orientation", 2)
        // 准备穿山甲和广点通的对象
        mTTInterstitial = TTInterstitial.setConfig(mContext, AdPlacement.Builder().
            isVertical(isVerticalAd).build(), mInterstitialListener, bindEventListener())
        mTXInterstitial = TXInterstitial.setConfig(mContext, AdPlacement.Builder().
            setMinVideoDuration(cMin).setMaxVideoDuration(cMax).build(),
            option, mInterstitialListener, bindEventListener())

        showInterstitialAd()
    }

    fun setMediaListener(interstitialMediaListener: InterstitialMediaListener) {
        // Only the TXInterstitial object takes media and download listeners, so call these after
        // loadInterstitialAd has created it.
        mTXInterstitial.setMediaListener(interstitialMediaListener)
    }

    fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {
        mTXInterstitial.setDownloadListener(downloadListener)
    }

    fun show() {
        mTTInterstitial.show()
        mTXInterstitial.show()
    }

    fun destroy() {
        // Both objects are released, whichever one was used.
        mTTInterstitial.destroy()
        mTXInterstitial.destroy()
    }

    /* 展示插屏广告 */
    private fun showInterstitialAd() {
        // 首次加载，无上次平台数据
        if((SpUtils.getInt(mContext, "interstitial_last_platform")) == 0) {
            UELogger.i("No Caches Start request Ad")
        } else {
            // 根据上次不同的平台加载插屏广告
            when(SpUtils.getInt(mContext, "interstitial_last_platform")){
                // The ID cached for the last platform is loaded at once, without waiting for the
                // network; the !! throws if nothing was saved under that platform's key.
                C_PLATFORM -> {
                    val csjInterstitialId = SpUtils.getString(mContext, "csj_interstitial_id")
                    mTTInterstitial.load(csjInterstitialId!!)
                }
                G_PLATFORM -> {
                    val gdtInterstitialId = SpUtils.getString(mContext, "gdt_interstitial_id")
                    mTXInterstitial.load(gdtInterstitialId!!)
                }
                else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
            }
        }
        // The server is queried on every load. refreshAdInfo loads the result right away only when
        // the stored platform was 0, and otherwise just caches it. Example: with G_PLATFORM
        // cached, the cached gdt ID loads now and the server's answer is saved for the next load.
        refreshAdInfo { platform, adId ->
            when(platform){
                C_PLATFORM -> mTTInterstitial.load(adId)
                G_PLATFORM -> mTXInterstitial.load(adId)
                else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
            }
        }
    }

    /* 更新最新广告信息 */
    internal fun refreshAdInfo(errorP: Int = 0 , isFirst:(Int, String)->Unit) {
        getCheckInterstitialAd(errorP) { type, adId ->
            if((SpUtils.getInt(mContext, "interstitial_last_platform")) == 0 || errorP != 0)
                isFirst.invoke(type, adId)

            // Each successful response is saved as platform and ID, and showInterstitialAd reads
            // them on the next load.
            SpUtils.saveInt(mContext, "interstitial_last_platform", type)
            // 保存当前平台的广告位ID
            when(type) {
                C_PLATFORM -> SpUtils.saveString(mContext, "csj_interstitial_id", adId)
                G_PLATFORM -> SpUtils.saveString(mContext, "gdt_interstitial_id", adId)
                else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
            }
        }
    }

    /* 绑定渲染失败的回调 */
    private fun bindEventListener(): UEInterstitialEvent {
        // Each platform reports a render failure with its own number. The replacement ad is loaded
        // directly here and, unlike in refreshAdInfo, is not written to SpUtils.
        return object : UEInterstitialEvent {
            // 渲染失败回调
            override fun onError(errorPlatform: Int) {
                getCheckInterstitialAd(errorPlatform) { type, adId ->
                    when(type) {
                        C_PLATFORM -> mTTInterstitial.load(adId)
                        G_PLATFORM -> mTXInterstitial.load(adId)
                        else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
                    }
                }
            }
        }
    }

    /* 检查更新广告信息 */
    internal fun getCheckInterstitialAd(errorP: Int = 0, block:(Int, String)->Unit) {
        // An ID from the config takes precedence over codeId from the deprecated setter.
        val adID = mConfig?.adID ?: codeId
        EffectiveConfirm.confirm(adID, "插屏广告位id为空，请先填写广告位ID!!")
        val params: MutableMap<String, String> = HashMap()
        // The !! throws a NullPointerException if no value is stored under ye_id.
        params["app_id"] = SpUtils.getString(mContext, "ye_id")!!
        params["ad_id"] = adID
        // last_platform is sent only for render-failure requests, so the request names the
        // platform that failed; a plain refresh leaves it out.
        if (errorP != 0) params["last_platform"] = errorP.toString()
        params["package_name"] = AppUtils.getPackageName(mContext)
        params["app_type"] = Constants.TYPE
        params["ad_type"] = Constants.TYPE_INTERSTITIAL
        NetWorkUtils.doHttpRequest("POST", URL.BaseUrl("ad/api/screen"), params, InterstitialAdMode::class.java, object : NetWorkUtils.ObjectCallback<InterstitialAdMode> {
            override fun onSuccess(result: InterstitialAdMode?) {
                // Only code 1 with non-null data counts as success; any other body, including a
                // null result, takes the retry path.
                if(result != null && result.code == 1 && result.data != null) {
                    UELogger.i("InterstitialAd Update AdInfo succeed,Next ${result.data.platform}")
                    block.invoke(result.data.platform, result.data.ad_id)
                } else {
                    UELogger.e("InterstitialAd Update AdInfo failed: ${result?.code} msg-${result?.msg}")
                    // retryCount is shared by this load's requests and reset by each
                    // loadInterstitialAd, so at most retryFrequency (2) retries happen per load.
                    if (retryCount < retryFrequency) {
                        UELogger.w("Server Exception: ${result?.code} msg:${result?.msg} Start retry Num-$retryCount")
                        // Retrying through refreshAdInfo with the same errorP means a retry that
                        // succeeds is also cached, and its loader runs under the same condition as
                        // in showInterstitialAd.
                        refreshAdInfo(errorP) { type, adId ->
                            when (type) {
                                C_PLATFORM -> mTTInterstitial.load(adId)
                                G_PLATFORM -> mTXInterstitial.load(adId)
                                else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
                            }
                        }
                        retryCount++
                        // 最后一次调用仍然失败则终止，有上次的平台且非渲染失败重试时放弃此次错误
                    } else if ((SpUtils.getInt(mContext, "interstitial_last_platform")) == 0 || errorP != 0)
                        mInterstitialListener.onError(result?.code, result?.msg)
                }
            }
            override fun onFailed(code: Int, e: Exception?) {
                UELogger.e("Interstitial: request failed!! See: errorCode: $code")
                // Transport failures share the same budget. With retryFrequency 2, failures at
                // counts 0 and 1 retry, and the third failure, at count 2, takes the else branch.
                if (retryCount < retryFrequency) {
                    UELogger.w("Server Exception: $code Start retry Num-$retryCount")
                    refreshAdInfo(errorP) { type, adId ->
                        when (type) {
                            C_PLATFORM -> mTTInterstitial.load(adId)
                            G_PLATFORM -> mTXInterstitial.load(adId)
                            else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
                        }
                    }
                    retryCount++
                    // 最后一次调用仍然失败则终止，无上次平台且非渲染失败重试时上报错误
                } else if ((SpUtils.getInt(mContext, "interstitial_last_platform")) == 0 || errorP != 0)
                    mInterstitialListener.onError(code, "出现网络问题，详细见Log")
                // When an exception is given, its stack trace is printed on every failure, whether
                // or not a retry follows.
                e?.printStackTrace()
            }
        })
    }
}
