/*
 * Loads and shows a full-screen video ad from one of two ad SDKs (TT and GDT), choosing the SDK
 * and slot id through a server call and caching that choice in shared preferences. The caller must
 * run setVideoConfig and then loadFullVideo. loadFullVideo resets the retry budget, clears the
 * cached platform when the orientation flips and hands off to showVideoAd. showVideoAd starts a
 * load at once from any cached platform and id, while refreshAdInfo asks the server through
 * checkPlatform and rewrites the cache. SDK load errors, video errors and server failures share
 * one retryCount, each SDK retry asking the server again with the failing platform passed as
 * errorP, and every event ends up on the single FullVideoListener that show() and the SDK
 * callbacks report to.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.util.AdError
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.Constants.G_PLATFORM
import com.brabevel.yesdk.comm.bean.FullScreenMode
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.listener.FullVideoListener
import com.brabevel.yesdk.listener.UEConfirmCallBack
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.AppUtils
import com.brabevel.yesdk.utils.EffectiveConfirm
import com.brabevel.yesdk.utils.SpUtils
import com.brabevel.yesdk.utils.UELogger

class FullVideoAd {
    /**
     * Holds the latest GDT ad; each loadGDTFullVideoAd call replaces it, and show() never clears
     * it, so show() can display it again while isValid holds.
     */
    internal var mGDTAd: UnifiedInterstitialAD? = null
    /**
     * Set only when the TT SDK reports a loaded ad and cleared after one show, so a second show()
     * without a new load does nothing on this path.
     */
    internal var mTTad: TTFullScreenVideoAd? = null
    /**
     * Receives every outcome from both SDKs and from the server step; it is assigned in
     * loadFullVideo, so the callbacks below rely on that call having run.
     */
    internal lateinit var mListener: FullVideoListener
    private lateinit var mConfig: AdPlacement
    internal lateinit var mContext: Activity
    private lateinit var mTTAdNative: TTAdNative
    /**
     * Only setVideoConfig sets this, and loadFullVideo checks it before touching the lateinit
     * mContext and mConfig.
     */
    private var isSetConfig: Boolean = false
    //重试次数
    internal var retryCount = 0
    /**
     * Sent to the server as ad_id by checkPlatform; empty until loadFullVideo stores the caller's
     * code.
     */
    private var posId = ""

    //重试频率
    internal var retryFrequency = 2

    /**
     * Stores the activity used for preferences, SDK creation and showing, plus the placement whose
     * orientation, size and duration fields shape every request; returns this so it can chain into
     * loadFullVideo.
     */
    fun setVideoConfig(context: Activity, config: AdPlacement): FullVideoAd {
        mContext = context
        mConfig = config
        isSetConfig = true
        return this
    }

    /**
     * The two branches are independent, so if both fields are set both show calls run; the GDT ad
     * is shown only while the SDK reports it valid.
     */
    fun show() {
        mTTad?.let {
            it.showFullScreenVideoAd(mContext)
            // Cleared so the same TT ad is not shown twice.
            mTTad = null
        }
        mGDTAd?.run {
            if (isValid) {
                showFullScreenAD(mContext)
            }
        }
    }

    fun loadFullVideo(code: String, listener: FullVideoListener) {
        // Guards on isSetConfig with this message, since mContext and mConfig are lateinit and
        // stay unset until setVideoConfig runs.
        EffectiveConfirm.confirm(isSetConfig, "UEAd:  Please Call the Method 'setVideoConfig' First!! ")
        posId = code
        mListener = listener
        // Each new load starts with the full retry budget; every retry path below reads and bumps
        // this same counter.
        retryCount = 0
        //横竖屏情况
        when {//根据横竖屏情况判定清除缓存
            // When the saved orientation differs from the new config, the cached platform is reset
            // to 0, so showVideoAd does not load the id cached under the other orientation and
            // waits for the server instead; for example saved 1 with config 2 sets the platform to
            // 0.
            SpUtils.getInt(mContext, "fullScreen_video_last_orientation") == 1 -> {
                if (mConfig.orientation == 2) {
                    SpUtils.saveInt(mContext, "fullScreen_video_last_platform", 0)

                }

            }
            SpUtils.getInt(mContext, "fullScreen_video_last_orientation") == 2 -> {
                if (mConfig.orientation == 1) {
                    SpUtils.saveInt(mContext, "fullScreen_video_last_platform", 0)
                }

            }
        }
        //保存横竖屏情况 以最后一次请求配置为准
        when (mConfig.orientation) {
            // Only 1 and 2 are saved; any other value leaves the earlier orientation in place for
            // the next comparison.
            1 -> SpUtils.saveInt(mContext, "fullScreen_video_last_orientation", 1)
            2 -> SpUtils.saveInt(mContext, "fullScreen_video_last_orientation", 2)
        }
        showVideoAd()
    }

    /**
     * Attaches only to the GDT ad that exists now and does nothing when none has been created;
     * since loadGDTFullVideoAd builds a new instance each time, this has to be called after that
     * load to reach the current ad.
     */
    fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {
        mGDTAd?.apply {
            setDownloadConfirmListener(object : DownloadConfirmListener {
                override fun onDownloadConfirm(context: Activity, scenes: Int, infoUrl: String, callBack: DownloadConfirmCallBack) {
                    // Wraps the SDK callback so the caller sees only the activity and a
                    // confirm/cancel pair; scenes and infoUrl are dropped.
                    downloadListener.onDownloadConfirm(context, bindDownloadConfirmCallback(callBack))
                }
            })
        }
    }

    /**
     * Forwards confirm and cancel to the SDK callback, doing nothing when it is null.
     */
    private fun bindDownloadConfirmCallback(callBack: DownloadConfirmCallBack?): UEConfirmCallBack {
        return object : UEConfirmCallBack {
            override fun onConfirm() {
                callBack?.onConfirm()
            }

            override fun onCancel() {
                callBack?.onCancel()
            }
        }

    }


    /**
     * Works in two steps: loads right away from the cached platform and id, if any, then asks the
     * server for the current choice. With a cache the server reply only updates it for the next
     * load; with no cache (0) the reply itself triggers the load through refreshAdInfo.
     */
    private fun showVideoAd() {
        //默认请求上一次广告缓存平台
        when (SpUtils.getInt(mContext, "fullScreen_video_last_platform")) {
            0 -> {//如果初始化未缓存
                UELogger.i("No Caches Start request Ad")
            }
            C_PLATFORM -> {//上次保存可用为穿山甲平台
                // Reads the id that refreshAdInfo saved for this platform on an earlier run.
                loadTTFullVideoAd(SpUtils.getString(mContext, "csj_fullScreen_video_id")!!)
            }
            G_PLATFORM -> {//上次保存可用为广点通平台
                loadGDTFullVideoAd(SpUtils.getString(mContext, "gdt_fullScreen_video_id")!!)
            }
            else -> {
                UELogger.e("Somethings ERROR, Unknown Platform!!")
            }
        }

        //根据配置的pos信息调后台取对应code  并以此条件判断是否取上次缓存值
        refreshAdInfo { platform, id ->
            when (platform) {
                C_PLATFORM -> {
                    loadTTFullVideoAd(id)
                }

                G_PLATFORM -> {
                    loadGDTFullVideoAd(id)

                }

                else -> {
                    UELogger.e("Somethings ERROR, Unknown Platform!!")
                }
            }
        }
    }

    //刷新广告id
    internal fun refreshAdInfo(errorP: Int = 0, isFirst: (Int, String) -> Unit) {
        // On a successful server reply, isFirst runs only when nothing is cached or errorP names a
        // failed platform, and then the returned platform and id are written as the new cache. The
        // cache is read before it is overwritten, so a first call with an empty cache both loads
        // and caches; errorP defaults to 0 for a normal request.
        checkPlatform(errorP) { platform, id ->
            if (SpUtils.getInt(mContext, "fullScreen_video_last_platform") == 0
                    || errorP != 0) { //第一次初始化或者失败切换情况才会重新拉取广告
                isFirst(platform, id)
            }
            SpUtils.saveInt(mContext, "fullScreen_video_last_platform", platform)
            when (platform) {
                C_PLATFORM -> {//上次保存可用为穿山甲平台
                    SpUtils.saveString(mContext, "csj_fullScreen_video_id", id)
                }
                G_PLATFORM -> {//上次保存可用为广点通平台
                    SpUtils.saveString(mContext, "gdt_fullScreen_video_id", id)
                }
                else -> {
                    UELogger.e("Somethings ERROR, Failed To Load Ad!! ")
                }
            }
        }
    }

    //*********************CSJ**********************
    internal fun loadTTFullVideoAd(id: String) {
        // A fresh TTAdNative is created for every load from the holder's manager, bound to the
        // current activity.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext)
        // The slot takes the placement's width, height and orientation, with deep links enabled.
        val adSlot = AdSlot.Builder()
                .setCodeId(id)
                .setExpressViewAcceptedSize(mConfig.width, mConfig.height)
                .setOrientation(mConfig.orientation)
                .setSupportDeepLink(true)
                .build()
        bindListener(adSlot)
    }

    private fun bindListener(adSlot: AdSlot) {
        mTTAdNative.loadFullScreenVideoAd(adSlot, object :
                TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String?) {
                // With retryFrequency 2, failures seen at retryCount 0 and 1 retry and the next
                // one, at 2, goes to mListener.onError; the count is shared with GDT and server
                // failures, so mixed failures draw on the same budget.
                if (retryCount < retryFrequency) {
                    UELogger.w("c--$code msg--$message Start retry Num-$retryCount")
                    // C_PLATFORM goes to the server as last_platform; this calls checkPlatform
                    // directly rather than refreshAdInfo, so whatever platform comes back is
                    // loaded but not written to the cache.
                    checkPlatform(C_PLATFORM) { platform, id ->
                        when (platform) {
                            C_PLATFORM -> {//如果为穿山甲平台
                                loadTTFullVideoAd(id)
                            }
                            G_PLATFORM -> {
                                loadGDTFullVideoAd(id)
                            }
                            else -> {
                                UELogger.e("Somethings ERROR, Unknown Platform!!")
                            }
                        }
                    }
                    retryCount++
                } else {
                    mListener.onError(code, message)
                }
            }

            // The ad is kept for show() and gets its interaction listener here, before any show
            // can happen.
            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                mListener.onAdLoaded()
                mTTad = ad
                bindInteractionListener(mTTad)
            }

            override fun onFullScreenVideoCached() {
                mListener.onAdCached()
            }

        })
    }

    /**
     * Maps TT playback events onto the common listener; nothing happens for a null ad.
     */
    internal fun bindInteractionListener(ad: TTFullScreenVideoAd?) {
        ad?.apply {
            setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                override fun onSkippedVideo() {
                    //视频跳过
                    mListener.onAdSkipped()
                }

                override fun onAdShow() {
                    mListener.onAdShow()

                }

                override fun onAdVideoBarClick() {
                    mListener.onAdClicked()

                }

                override fun onVideoComplete() {
                    mListener.onAdComplete()
                }

                override fun onAdClose() {
                    mListener.onAdClosed()
                }
            })
        }
    }

    //**********GDT*************
    internal fun loadGDTFullVideoAd(posId: String) {
        // The new instance gets its listener from bindGDTAdListener; a download-confirm listener
        // set on the previous instance has to be set again on this one.
        mGDTAd = UnifiedInterstitialAD(mContext, posId, bindGDTAdListener())
        mGDTAd?.let {
            // Sound is left on both during autoplay and on the detail page.
            val videoOption = VideoOption.Builder()
                    .setAutoPlayMuted(false)
                    .setDetailPageMuted(false)
                    .setAutoPlayPolicy(1)
                    .build()
            it.setVideoOption(videoOption)
            // Video duration limits come from the placement.
            it.setMinVideoDuration(mConfig.minVideoDuration)
            it.setMaxVideoDuration(mConfig.maxVideoDuration)
            it.loadFullScreenAD()
        }
    }


    private fun bindGDTAdListener(): UnifiedInterstitialADListener {
        return object : UnifiedInterstitialADListener {
            override fun onNoAD(adError: AdError?) {
                // Same retry rule and shared budget as the TT path, with G_PLATFORM sent as the
                // failed platform; the returned choice is loaded but not cached.
                if (retryCount < retryFrequency) {
                    UELogger.w("g--${adError?.errorCode} msg--${adError?.errorMsg} Start retry Num-$retryCount")
                    checkPlatform(G_PLATFORM) { platform, id ->
                        when (platform) {
                            C_PLATFORM -> {//如果为穿山甲平台
                                loadTTFullVideoAd(id)
                            }
                            G_PLATFORM -> {
                                loadGDTFullVideoAd(id)
                            }
                            else -> {
                                UELogger.e("Somethings ERROR, Unknown Platform!!")
                            }
                        }
                    }
                    retryCount++
                } else {
                    // When the SDK passes a null error, both the code and message reach the
                    // listener as null.
                    mListener.onError(adError?.errorCode, adError?.errorMsg)
                }

            }

            /**
             * The media listener is attached only once an ad has been received, so video events
             * from bindMediaListener start after this point.
             */
            override fun onADReceive() {
                mListener.onAdLoaded()
                mGDTAd?.setMediaListener(bindMediaListener())

            }

            /**
             * Open and leave-application events are not forwarded to the listener.
             */
            override fun onADOpened() {

            }

            override fun onADExposure() {
                mListener.onAdShow()

            }

            override fun onADClicked() {
                mListener.onAdClicked()

            }

            override fun onADLeftApplication() {

            }

            override fun onADClosed() {
                mListener.onAdClosed()
            }

            override fun onVideoCached() {
                mListener.onAdCached()

            }
        }
    }

    /**
     * Only pause, complete and error are forwarded; a pause is reported to the caller as
     * onAdSkipped.
     */
    internal fun bindMediaListener(): UnifiedInterstitialMediaListener {
        return object : UnifiedInterstitialMediaListener {
            override fun onVideoInit() {
            }

            override fun onVideoLoading() {
            }

            override fun onVideoReady(p0: Long) {
            }

            override fun onVideoStart() {
            }

            override fun onVideoPause() {
                mListener.onAdSkipped()
            }

            override fun onVideoPageClose() {
            }

            override fun onVideoPageOpen() {
            }

            override fun onVideoComplete() {
                mListener.onAdComplete()

            }

            override fun onVideoError(adError: AdError?) {
                // A playback error counts against the same retry budget and asks the server again
                // with G_PLATFORM as the failed platform, loading whatever it returns.
                if (retryCount < retryFrequency) {
                    UELogger.w("g-v-${adError?.errorCode}" + " msg--" + adError?.errorMsg + " Start retry Num-" + retryCount)
                    checkPlatform(G_PLATFORM) { platform, id ->
                        when (platform) {
                            C_PLATFORM -> {//如果为穿山甲平台
                                loadTTFullVideoAd(id)
                            }
                            G_PLATFORM -> {
                                loadGDTFullVideoAd(id)

                            }
                            else -> {
                                UELogger.e("Somethings ERROR, Unknown Platform!!")

                            }
                        }
                    }
                    retryCount++
                } else {
                    mListener.onError(adError?.errorCode, adError?.errorMsg)

                }
            }

        }
    }

    //平台检测
    internal fun checkPlatform(errorP: Int = 0, block: (Int, String) -> Unit) {
        // Posts the value saved under ye_id, the position code, the package name and two type
        // constants to the full_screen endpoint; block runs only for a reply with code 1 and
        // non-null data, receiving its platform and ad_id.
        val params = HashMap<String, String>()
        params["app_id"] = SpUtils.getString(mContext, "ye_id")!!
        params["ad_id"] = posId
        // An errorP of 0 marks a normal request, so last_platform is left out of the body.
        if (errorP != 0) { //失败则填入上次错误平台ID
            params["last_platform"] = errorP.toString()
        }
        params["package_name"] = AppUtils.getPackageName(mContext)
        params["app_type"] = Constants.TYPE
        params["ad_type"] = Constants.TYPE_FULL_SCREEN_V
        NetWorkUtils.doHttpRequest("POST", URL.BaseUrl("ad/api/full_screen"), params, FullScreenMode::class.java,
                object : NetWorkUtils.ObjectCallback<FullScreenMode> {
                    override fun onFailed(code: Int, e: Exception?) {
                        UELogger.e("FullScreen Video: request failed!! See: errorCode: $code")
                        if (retryCount < retryFrequency) {
                            UELogger.w("Server Exception: $code Start retry Num-$retryCount")
                            // This passes errorP through unchanged, so a retry keeps
                            // the same first-request or switch mode.
                            refreshAdInfo(errorP) { platform, id ->
                                when (platform) {
                                    C_PLATFORM -> {//如果为穿山甲平台
                                        loadTTFullVideoAd(id)
                                    }
                                    G_PLATFORM -> {
                                        loadGDTFullVideoAd(id)
                                    }
                                    else -> {
                                        UELogger.e("Somethings ERROR, Unknown Platform!!")
                                    }
                                }
                            }
                            // The retry goes through refreshAdInfo rather than calling
                            // checkPlatform again, so a successful retry also rewrites the cache,
                            // and its load callback runs only under refreshAdInfo's
                            // first-request-or-switch rule.
                            retryCount++
                        } else {
                            // With a cached platform and a normal request, a failure after the
                            // retries are used up is silent, since showVideoAd has already started
                            // loading the cached choice in that case.
                            if (SpUtils.getInt(mContext, "fullScreen_video_last_platform") == 0
                                    || errorP != 0) { //第一次初始化或者失败切换情况才会回调BUG
                                mListener.onError(code, "出现网络问题，详细见Log")
                            }
                        }
                        e?.printStackTrace()
                    }

                    override fun onSuccess(result: FullScreenMode?) {
                        // A code other than 1 and missing data both count as failure; a null
                        // result yields a null code and takes the same path.
                        if (result?.code == 1 && result.data != null) {
                            UELogger.i("FullScreen Video Update AdInfo succeed,Next ${result.data.platform}")
                            block(result.data.platform, result.data.ad_id)
                        } else {
                            UELogger.e("FullScreen Video Update AdInfo failed: ${result?.code} msg-${result?.msg}")
                            if (retryCount < retryFrequency) {
                                UELogger.w("Server Exception: ${result?.code} msg:${result?.msg}" + " Start retry Num-$retryCount")
                                refreshAdInfo(errorP) { platform, id ->
                                    when (platform) {
                                        C_PLATFORM -> {//如果为穿山甲平台
                                            loadTTFullVideoAd(id)
                                        }
                                        G_PLATFORM -> {
                                            loadGDTFullVideoAd(id)

                                        }
                                        else -> {
                                            UELogger.e("Somethings ERROR, Unknown Platform!!")
                                        }
                                    }
                                }
                                retryCount++
                            } else {
                                // As in the network-failure branch, a bad server response after
                                // the retries is reported when nothing was cached or during a
                                // switch.
                                if (SpUtils.getInt(mContext, "fullScreen_video_last_platform") == 0
                                        || errorP != 0) { //第一次初始化或者失败切换情况才会回调
                                    mListener.onError(result?.code, result?.msg)
                                }
                            }

                        }
                    }

                })

    }
}
