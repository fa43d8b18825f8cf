/*
 * Loads a draw-feed ad for a position in two ways. If a platform code and code id are cached in
 * SpUtils from an earlier server answer, that ad is requested at once. A fresh lookup posted
 * through checkPlatform then updates the cache for the next call, or is loaded itself when nothing
 * was cached. Loaded ads come back through bindTTAdListener, which wraps each TTNativeExpressAd as
 * a StreamAdExpress and hands the list to mAdListener. Once retries run out, failures reach
 * mAdListener.onError, except a failed lookup after a cached ad was already requested.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import android.view.View

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.bean.DrawStreamMode
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.listener.StreamAdExpress
import com.brabevel.yesdk.listener.StreamAdInteractionListener
import com.brabevel.yesdk.listener.StreamAdListener
import com.brabevel.yesdk.listener.UEVideoListener
import com.brabevel.yesdk.utils.AppUtils
import com.brabevel.yesdk.utils.EffectiveConfirm
import com.brabevel.yesdk.utils.SpUtils
import com.brabevel.yesdk.utils.UELogger

/**
 * Loads draw-feed ads for one position, picking the platform and code id from a server lookup and
 * caching that choice for the next load. retryCount is shared by the lookup and the ad load and is
 * reset by each loadDrawStreamAd, so one load gets at most retryFrequency retries in total.
 */
class DrawStreamAd {
    lateinit var mContext: Activity
    lateinit var mConfig: AdPlacement
    private lateinit var mTTNative: TTAdNative

    lateinit var mAdListener: StreamAdListener
    lateinit var mAdInteractionListener: StreamAdInteractionListener
    lateinit var mVideoAdListener: UEVideoListener
    /**
     * Set only by setDrawStreamConfig; loadDrawStreamAd checks it because mContext and mConfig are
     * lateinit and every later step reads them.
     */
    private var isSetConfig: Boolean = false

    /**
     * Sent as ad_id in each lookup; stays empty until loadDrawStreamAd sets it.
     */
    private var posID: String = ""
    //存储广告列表
    val mAdList = ArrayList<StreamAdExpress>()

    /**
     * Raised right after each retry is started, so with retryFrequency 2 the checks see 0 and 1
     * and retry, then see 2 and report the error.
     */
    var retryCount = 0
    var retryFrequency = 2

    /**
     * Returns this so the call can be chained with loadDrawStreamAd.
     */
    fun setDrawStreamConfig(context: Activity, config: AdPlacement): DrawStreamAd {
        this.mContext = context
        this.mConfig = config
        this.isSetConfig = true
        return this
    }

    /**
     * Stores the position and listener before showDrawStreamAd, since the lookup reads posID and
     * every failure path reports through mAdListener.
     */
    fun loadDrawStreamAd(codeId: String, listener: StreamAdListener) {
        EffectiveConfirm.confirm(isSetConfig, "UEAd:  Please Call the Method 'setDrawStreamConfig' First!! ")
        this.posID = codeId
        this.mAdListener = listener
        // Without this reset a second load would inherit the count left by the first and could
        // report an error with no retry left.
        this.retryCount = 0

        showDrawStreamAd()
    }

    /**
     * Two steps run in order: first a load from the cached choice if there is one, then the server
     * lookup, which always runs and lets refreshAd decide whether it also loads now.
     */
    private fun showDrawStreamAd() {
        //首先检查保存的flag是否为0
        val lastPlatform = SpUtils.getInt(mContext, "draw_stream_last_platform")
        when (lastPlatform) {
            0 -> {
                //没有缓存，等待请求结果来确认要加载的广告平台+id
                UELogger.i("No Caches Start request Ad")
            }
            C_PLATFORM -> {
                //加载缓存的穿山甲广告
                val codeId = SpUtils.getString(mContext, "csj_draw_stream_id")
                // A blank or missing cached id loads nothing now; the lookup below still runs, but
                // because the platform flag is non-zero it only refreshes the cache.
                if (!codeId.isNullOrBlank()) {
                    loadTTDrawStreamAd(codeId)
                }
            }
            else -> {
                UELogger.e("Somethings ERROR, Unknown Platform!!")
            }
        }

        // This callback runs only when refreshAd decides the lookup result must be loaded now.
        refreshAd(
            isFirst = { platform: Int, codeId: String ->
                when (platform) {
                    C_PLATFORM -> {
                        loadTTDrawStreamAd(codeId)
                    }
                    else -> {
                        UELogger.e("Somethings ERROR, Unknown Platform!!")
                    }
                }

            }
        )
    }

    //errorP  0  首次请求广告  其他情况为重试
    fun refreshAd(errorP: Int = 0, isFirst: (Int, String) -> Unit) {
        // The block runs after the network reply, so the flag read inside it is the value at that
        // moment, not when refreshAd was called.
        checkPlatform(errorP, block = { platform, codeId ->
            val lastPlatform = SpUtils.getInt(mContext, "draw_stream_last_platform")

            if (lastPlatform == 0 || errorP != 0) {
                // For example, with flag 0 the first answer is loaded at once; with a cached
                // C_PLATFORM and errorP 0 the cached ad is already loading, so the answer is only
                // saved for next time.
                isFirst(platform, codeId)
            }
            SpUtils.saveInt(mContext, "draw_stream_last_platform", platform)
            when (platform) {
                C_PLATFORM -> {
                    //穿山甲广告缓存逻辑
                    //保存codeId
                    SpUtils.saveString(mContext, "csj_draw_stream_id", codeId)
                }
                else -> {
                    UELogger.e("Somethings ERROR,Unknown Platform!! Cannot save")
                    // Not kept as the cached platform, so the next load waits for the server.
                    SpUtils.saveInt(mContext, "draw_stream_last_platform", 0)
                }
            }
        })
    }

    /**
     * A new TTAdNative is created from the current mContext on every call, so cached loads and
     * retries each get their own.
     */
    fun loadTTDrawStreamAd(ttDrawStreamID: String) {
        mTTNative = TTAdManagerHolder.get().createAdNative(mContext)
        // The ad count and the accepted size in dp come from the AdPlacement given to
        // setDrawStreamConfig.
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(ttDrawStreamID)
            //模板广告需要设置期望个性化模板广告的大小,单位dp
            .setAdCount(mConfig.AdCount)
            .setExpressViewAcceptedSize(mConfig.width, mConfig.height)
            .setSupportDeepLink(true)
            .build()
        //调用信息流广告加载接口
        mTTNative.loadExpressDrawFeedAd(adSlot, bindTTAdListener())
    }

    private fun bindTTAdListener(): TTAdNative.NativeExpressAdListener {
        return object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, msg: String) {
                // On a load failure the server is asked again with last_platform set to
                // C_PLATFORM, and a good reply is loaded directly without being written to the
                // cache.
                if (retryCount < retryFrequency) {
                    UELogger.w("c--$code msg--$msg Start retry Num-$retryCount")
                    checkPlatform(
                        C_PLATFORM, block = { platform, codeId ->
                            when (platform) {
                                C_PLATFORM -> {
                                    loadTTDrawStreamAd(codeId)
                                }
                                else -> {
                                    UELogger.e("Somethings ERROR, Unknown Platform!!")
                                }
                            }
                        })
                    // Raised once for each retry started here, from the same budget the lookup
                    // uses.
                    retryCount++
                } else {
                    // Once the shared budget is used up, the SDK's own code and message go to the
                    // caller unchanged.
                    mAdListener.onError(code, msg)
                }
            }

            /**
             * A null list is reported as error 500. Otherwise onAdLoaded gets only this load's
             * ads, an empty list included.
             */
            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                if (ads == null) {
                    mAdListener.onError(500, "没有广告数据")
                    return
                }
                mAdList.clear()
                for (ad in ads) {
                    val streamAd = bindShellAdStreamView(ad)
                    ad.setCanInterruptVideoPlay(mConfig.canPause) //可干扰视频播放
                    mAdList.add(streamAd)
                }
                mAdListener.onAdLoaded(mAdList)
            }
        }
    }

    /**
     * 代理各个平台实现接口
     *
     * @param ad 平台ad
     * @return 自定义广告对象
     */
    fun bindShellAdStreamView(ad: TTNativeExpressAd): StreamAdExpress {
        // Kotlin delegation forwards every TTNativeExpressAd member to ad, so callers can use the
        // wrapper as the platform ad, while the StreamAdExpress members below map onto it.
        return object : StreamAdExpress, TTNativeExpressAd by ad {
            /**
             * A getter, so each read fetches expressAdView from the ad again.
             */
            override val streamView: View get() {
                return ad.expressAdView
            }

            override val imgMode: Int get() {
                return ad.imageMode
            }

            override fun setStreamAdInteractionListener(listener: StreamAdInteractionListener) {
                // Each ad passes its events to the listeners set on it.
                mAdInteractionListener = listener
                // mAdInteractionListener keeps the listener most recently set on any wrapped ad,
                // and bindTTAdInteractionListener uses it as its default when called without an
                // argument.
                ad.setExpressInteractionListener(bindTTAdInteractionListener(listener))
            }

            override fun setStreamVideoAdListener(videoListener: UEVideoListener) {
                // Video events follow the same pattern: the shared field keeps the latest video
                // listener as the default for bindTTAdVideoListener.
                mVideoAdListener = videoListener
                ad.setVideoAdListener(bindTTAdVideoListener(videoListener))
            }
        }
    }

    /**
     * The default reads a lateinit field, so calling this without an argument before any listener
     * was set throws UninitializedPropertyAccessException.
     */
    fun bindTTAdInteractionListener(listener: StreamAdInteractionListener = mAdInteractionListener): TTNativeExpressAd.ExpressAdInteractionListener {
        return object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                listener.onAdClicked(view, type)
            }

            override fun onAdShow(view: View, type: Int) {
                listener.onAdShow(view, type)
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                listener.onRenderSuccess(view, width, height)
            }

            /**
             * The platform calls this onRenderFail; the view, msg, code order is passed through as
             * it is.
             */
            override fun onRenderFail(view: View, msg: String, code: Int) {
                listener.onRenderFailed(view, msg, code)
            }
        }
    }

    /**
     * The same lateinit default rule applies: a call without an argument needs
     * setStreamVideoAdListener to have run first.
     */
    fun bindTTAdVideoListener(listener: UEVideoListener = mVideoAdListener): TTNativeExpressAd.ExpressVideoAdListener {
        return object : TTNativeExpressAd.ExpressVideoAdListener {
            override fun onVideoAdStartPlay() {
                listener.onVideoAdStartPlay()
            }

            override fun onVideoAdPaused() {
                listener.onVideoAdPaused()
            }

            override fun onVideoAdContinuePlay() {
                listener.onVideoAdContinuePlay()
            }

            override fun onProgressUpdate(current: Long, duration: Long) {
                listener.onProgressUpdate(current, duration)
            }

            override fun onVideoAdComplete() {
                listener.onVideoAdComplete()
            }

            /**
             * The error and load callbacks change name to onVideoAdError and onVideoAdLoad, and
             * the codes pass through unchanged.
             */
            override fun onVideoError(errorCode: Int, extraCode: Int) {
                listener.onVideoAdError(errorCode, extraCode)
            }

            override fun onVideoLoad() {
                listener.onVideoAdLoad()
            }

            override fun onClickRetry() {
                listener.onClickRetry()
            }
        }
    }

    //以下是公用方法
    fun checkPlatform(errorP: Int = 0, block: (Int, String) -> Unit) {
        // Form fields for the lookup POST; last_platform is added only when errorP is non-zero,
        // and carries the platform code passed in.
        val map = HashMap<String, String>()
        // The !! throws NullPointerException if no app id is stored under ye_id.
        map["app_id"] = SpUtils.getString(mContext, "ye_id")!!
        map["ad_id"] = this.posID
        if (errorP != 0) {
            map["last_platform"] = errorP.toString()
        }
        map["package_name"] = AppUtils.getPackageName(mContext)
        map["app_type"] = Constants.TYPE
        map["ad_type"] = Constants.TYPE_DRAW_STREAM

        NetWorkUtils.doHttpRequest(
            "POST",
            URL.BaseUrl("ad/api/draw_info_stream"),
            map,
            DrawStreamMode::class.java,
            object : NetWorkUtils.ObjectCallback<DrawStreamMode> {
                // 更新当前最新的状态
                override fun onSuccess(result: DrawStreamMode?) {
                    // A reply counts as valid only when it is present, its code is 1 and it
                    // carries data; anything else is treated like a failure.
                    if (result != null && result.code == 1 && result.data != null) {
                        UELogger.i("Draw Stream Ad Info Update succeed,Next ${result.data.platform}")
                        block(result.data.platform, result.data.ad_id)
                    } else {
                        UELogger.e("Draw Stream Ad Info Update failed: ${result?.code} msg-${result?.msg}")
                        if (retryCount < retryFrequency) {
                            UELogger.w("Server Exception: ${result?.code} msg:${result?.msg} Start retry Num-$retryCount")
                            // The retry goes through refreshAd instead of reusing block, so a
                            // later good reply is cached and is loaded by the lambda below for an
                            // ad-load retry or an empty cache.
                            refreshAd(errorP, isFirst = { platform: Int, codeId: String ->
                                when (platform) {
                                    C_PLATFORM -> {
                                        loadTTDrawStreamAd(codeId)
                                    }
                                    else -> {
                                        UELogger.e("Somethings ERROR, Unknown Platform!!")
                                    }
                                }
                            })
                            // As on the ad-load path, the count rises once per retry started,
                            // sharing the budget reset in loadDrawStreamAd.
                            retryCount++
                        } else {
                            val lastPlatform = SpUtils.getInt(mContext, "draw_stream_last_platform")
                            // Once retries are used up, the error is reported when nothing was
                            // cached or during an ad-load retry; else a cached ad was already loaded.
                            if (lastPlatform == 0 || errorP != 0) {
                                mAdListener.onError(result?.code, result?.msg)
                            }
                        }
                    }
                }

                // Transport failures follow the same retry and reporting rules as a bad reply,
                // reporting the callback's code with a fixed message.
                override fun onFailed(code: Int, e: Exception?) {
                    UELogger.e("Draw Stream Ad Info Update failed!! See: errorCode: $code}")
                    if (retryCount < retryFrequency) {
                        UELogger.w("Server Exception: $code Start retry Num-$retryCount")
                        refreshAd(errorP, isFirst = { platform: Int, codeId: String ->
                            when (platform) {
                                C_PLATFORM -> {
                                    loadTTDrawStreamAd(codeId)
                                }
                                else -> {
                                    UELogger.e("Somethings ERROR, Unknown Platform!!")
                                }
                            }
                        })
                        retryCount++
                    } else {
                        val lastPlatform = SpUtils.getInt(mContext, "draw_stream_last_platform")
                        // As for a bad reply, a network failure is also reported during an ad-load
                        // retry (errorP != 0).
                        if (lastPlatform == 0 || errorP != 0) {
                            mAdListener.onError(code, "出现网络问题，详细见log")
                        }
                    }

                    // The stack trace is printed whether or not a retry was started.
                    e?.printStackTrace()
                }
            })
    }

}
