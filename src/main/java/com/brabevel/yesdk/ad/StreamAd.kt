/*
 * Loads feed-style express ads through the openadsdk library for one placement code. The server
 * chooses the ad platform and its ad ID, and both are cached in shared preferences. A caller runs
 * setStreamConfig and then loadStreamAd. That renders at once from a cached ID when one exists and
 * always asks the server for fresh values; on a warm start those values only update the cache for
 * the next load. Ad-load errors and server errors draw on one shared retry counter, and each retry
 * reports the failed platform to the server. Loaded ads are wrapped as StreamAdExpress objects
 * whose interaction and dislike callbacks go to the caller's own listeners.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import android.view.View

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.DislikeInfo
import com.bytedance.sdk.openadsdk.multipro.b.a
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.bean.StreamMode
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.listener.DislikeListener
import com.brabevel.yesdk.listener.StreamAdExpress
import com.brabevel.yesdk.listener.StreamAdInteractionListener
import com.brabevel.yesdk.listener.StreamAdListener
import com.brabevel.yesdk.utils.AppUtils
import com.brabevel.yesdk.utils.SpUtils
import com.brabevel.yesdk.utils.UELogger

/**
 * Keeps per-load state in fields, so one instance follows one load at a time; each loadStreamAd
 * replaces the listener and resets the retry budget.
 */
class StreamAd {

    private var mPlatform: Int = 0
    /**
     * Set only by setStreamConfig. It must be called before loadStreamAd, because every path reads
     * these, and reading an unset lateinit field throws.
     */
    private lateinit var mContext: Activity
    private lateinit var mConfig: AdPlacement
    private lateinit var mAdListener: StreamAdListener
    /**
     * Overwritten by each wrapped ad's setStreamAdInteractionListener, so it holds the last
     * listener given to any ad. It is read only as the default argument of
     * bindTTAdInteractionListener.
     */
    private lateinit var mAdInteractionListener: StreamAdInteractionListener
    private lateinit var mDislikeListener: DislikeListener
    private lateinit var mTTNative: TTAdNative
    /**
     * Shared by ad-load retries and server retries and reset only by loadStreamAd. With
     * retryFrequency 3, counts 0, 1 and 2 each allow a retry, so at most three retries follow one
     * loadStreamAd. Once the count reaches 3, errors go to the listener instead.
     */
    var retryCount = 0
    /**
     * Set by loadStreamAd and sent as ad_id in every server request.
     */
    private var posID: String = ""
    private var codeId: String = ""
    private var retryFrequency: Int = 3
    /**
     * The same list object is passed to every onAdLoaded call, so a caller that keeps it will see
     * its contents replaced by the next load.
     */
    val mList: ArrayList<StreamAdExpress> = ArrayList()

    /**
     * Returns this so the call can be chained with loadStreamAd.
     */
    fun setStreamConfig(context: Activity, config: AdPlacement): StreamAd {
        mContext = context
        mConfig = config

        return this
    }

    /**
     * Resetting retryCount here gives every new load a fresh retry budget.
     */
    fun loadStreamAd(code: String, listener: StreamAdListener) {
        posID = code
        mAdListener = listener
        retryCount = 0

        showStreamAd()
    }

    /**
     * With a cached platform, the ad renders from the cached ID and the server request below only
     * refreshes the cache. With nothing cached, no ad shows until the server answers and refreshAd
     * loads it.
     */
    private fun showStreamAd() {
        //从SP中获取上次Platform, 根据上次启动平台申请广告
        val lastPlatform = SpUtils.getInt(mContext, "stream_last_platform")
        //取缓存进行渲染, 若无缓存不渲染
        if (lastPlatform != 0) {
            when (lastPlatform) {
                C_PLATFORM -> {
                    // A blank cached ID skips the immediate load.
                    val csjID = SpUtils.getString(mContext, "csj_stream_id")
                    if (!csjID.isNullOrBlank()) {
                        loadTTStreamAd(csjID)
                    }
                }
                else -> {
                    UELogger.e("Somethings ERROR, Unknown Platform!!")
                }

            }
        } else {
            //上次无数据不展示, 刷新广告ID
            UELogger.i("No Caches Start request Ad")
        }


        // Runs on every call, but refreshAd invokes this block only when nothing was cached, so a
        // warm start does not load a second time.
        refreshAd { p, id ->
            when (p) {
                C_PLATFORM -> loadTTStreamAd(id)
                else -> {
                    UELogger.e("Somethings ERROR, Unknown Platform!!")
                }
            }
        }
    }

    /**
     * 更新ID
     */
    fun refreshAd(errorP: Int = 0, isFirst: (p: Int, i:String) -> Unit) {
        // The cached-platform test runs before the save below, so it sees the state from before
        // this reply. Saving first would make the test false after the first success. A nonzero
        // errorP marks a retry, which must load at once.
        checkPlatform(errorP) { currentP, adid ->
            //第一次或者有错误信息,立即展示
            if (SpUtils.getInt(mContext, "stream_last_platform") == 0 || errorP != 0) {
                isFirst.invoke(currentP, adid)
            }
            //记录此次启动平台
            SpUtils.saveInt(mContext, "stream_last_platform", currentP)
            // Platform 1 is the only one with a stored ID; any other value leaves no ID and no
            // cached platform behind, so the next load waits for the server again.
            when (currentP) {
                C_PLATFORM -> SpUtils.saveString(mContext, "csj_stream_id", adid)
                else -> {
                    UELogger.e("Somethings ERROR,Unknown Platform!! Cannot save")
                    SpUtils.saveInt(mContext, "stream_last_platform", 0)
                }
            }
        }
    }

    /**
     * Creates a new TTAdNative on each call and asks for mConfig.AdCount express ads at mConfig's
     * width and height. The results arrive in the callbacks from bindTTAdListener.
     */
    fun loadTTStreamAd(code: String) {
        mTTNative = TTAdManagerHolder.get().createAdNative(mContext)
        val adSlot: AdSlot = AdSlot.Builder()
                .setCodeId(code)
                .setAdCount(mConfig.AdCount)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(mConfig.width, mConfig.height)
                .build()
        mTTNative.loadNativeExpressAd(adSlot, bindTTAdListener())
    }

    private fun bindTTAdListener(): TTAdNative.NativeExpressAdListener {
        return object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                // The retry asks the server again, reporting C_PLATFORM as the platform that
                // failed. It goes through checkPlatform rather than refreshAd, so the returned ID
                // is loaded directly and never written to the cache.
                if (retryCount < retryFrequency) {
                    //尚有重试次数, 重新获取平台
                    UELogger.w("c--$code msg--$message Start retry Num-$retryCount")
                    checkPlatform(C_PLATFORM) { currentP, adid ->
                        when (currentP) {
                            C_PLATFORM -> loadTTStreamAd(adid)
                            else -> {
                                UELogger.e("Somethings ERROR, Unknown Platform!!")
                            }
                        }
                    }
                    // Incremented as soon as the request is sent, before any answer arrives, so a
                    // retry that fails again sees the raised count.
                    retryCount++
                } else {
                    //直接抛出错误信息
                    mAdListener.onError(code, message)
                }
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {

                // A null list is reported as error 500.
                if (ads == null) {
                    //没有广告数据,抛异常
                    mAdListener.onError(500, "没有广告数据")
                    return
                }
                // Each onAdLoaded call gets only this load's ads.
                mList.clear()
                ads.forEach {
                    // Each ad is wrapped so the caller deals only with StreamAdExpress.
                    val streamAd = bindShellAdStreamView(it)
                    mList.add(streamAd)
                }
                mAdListener.onAdLoaded(mList)
            }
        }
    }

    /**
     * Wraps one loaded ad, and almost every member forwards to that ad. streamView and
     * getExpressAdView return the same view, and imgMode and getImageMode return the same value.
     */
    fun bindShellAdStreamView(ad: TTNativeExpressAd): StreamAdExpress {
        return object : StreamAdExpress {
            override val streamView: View get() {
                return ad.expressAdView
            }

            override val imgMode: Int get() {
                return ad.imageMode
            }

            override fun setStreamAdInteractionListener(listener: StreamAdInteractionListener) {
                // Each wrapped ad passes its events to the listener set on it.
                mAdInteractionListener = listener
                ad.setExpressInteractionListener(bindTTAdInteractionListener(listener))
            }

            override fun setStreamAdDislikeCallback(dislikeListener: DislikeListener) {
                // Same as the interaction listener: each ad's dislike callbacks go to its own
                // listener.
                mDislikeListener = dislikeListener
                // The dislike dialog is bound to mContext, the activity given to setStreamConfig,
                // not to the activity passed to the other dislike setter.
                ad.setDislikeCallback(mContext, bindTTAdDislikeListener(dislikeListener))
            }

            override fun setDownloadListener(downloadListener: TTAppDownloadListener) {
                ad.setDownloadListener(downloadListener)
            }

            override fun showInteractionExpressAd(activity: Activity) {
                ad.showInteractionExpressAd(activity)
            }

            override fun setDislikeCallback(activity: Activity, callback: TTAdDislike.DislikeInteractionCallback) {
                ad.setDislikeCallback(activity, callback)
            }

            override fun getExpressAdView(): View {
                return ad.getExpressAdView()
            }

            override fun setExpressInteractionListener(listener: TTNativeExpressAd.ExpressAdInteractionListener) {
                ad.setExpressInteractionListener(listener)
            }

            override fun setExpressInteractionListener(listener: TTNativeExpressAd.AdInteractionListener) {
                ad.setExpressInteractionListener(listener)
            }

            override fun destroy() {
                ad.destroy()
            }

            override fun getDislikeDialog(activity: Activity): TTAdDislike {
                return ad.getDislikeDialog(activity)
            }

            override fun getInteractionType(): Int {
                return ad.interactionType
            }

            override fun getDislikeInfo(): DislikeInfo {
                return ad.dislikeInfo
            }

            override fun setVideoAdListener(listener: TTNativeExpressAd.ExpressVideoAdListener) {
                ad.setVideoAdListener(listener)
            }

            override fun getVideoModel(): a {
                return ad.videoModel
            }

            override fun setSlideIntervalTime(time: Int) {
                ad.setSlideIntervalTime(time)
            }

            override fun setDislikeDialog(dialog: TTDislikeDialogAbstract) {
                ad.setDislikeDialog(dialog)
            }

            override fun setCanInterruptVideoPlay(canInterrupt: Boolean) {
                ad.setCanInterruptVideoPlay(canInterrupt)
            }

            override fun render() {
                ad.render()
            }

            override fun getImageMode(): Int {
                return ad.imageMode
            }

            override fun getMediaExtraInfo(): MutableMap<String, Any> {
                return ad.mediaExtraInfo
            }

        }
    }

    /**
     * Kotlin evaluates the default argument at call time. Calling this with no argument before any
     * setStreamAdInteractionListener therefore throws, because mAdInteractionListener is lateinit.
     */
    fun bindTTAdInteractionListener(listener: StreamAdInteractionListener = mAdInteractionListener): TTNativeExpressAd.ExpressAdInteractionListener {
        return object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {
                //广告被点击
                listener.onAdClicked(view, type)
            }

            override fun onAdShow(view: View?, type: Int) {
                //广告展示
                listener.onAdShow(view, type)
            }

            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                listener.onRenderSuccess(view, width, height)
            }

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                // onRenderFail is passed on as onRenderFailed, with its arguments in the same
                // order.
                listener.onRenderFailed(view, msg, code)
            }
        }
    }

    /**
     * Like the interaction binder, calling this without an argument before any dislike listener is
     * set throws on the unset lateinit field.
     */
    fun bindTTAdDislikeListener(listener: DislikeListener = mDislikeListener): TTAdDislike.DislikeInteractionCallback {
        return object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(position: Int, value: String?) {
                listener.onSelected(position, value)
            }

            override fun onCancel() {
                listener.onCancel()
            }

            override fun onRefuse() {
                listener.onRefuse()
            }

            override fun onShow() {
                listener.onShow()
            }
        }
    }

    /**
     * Posts app, placement and package data to the server. block is called only on a valid reply,
     * with the returned platform and ad ID.
     */
    fun checkPlatform(errorP: Int = 0, block: (platform: Int,adid :String) -> Unit) {
        val map = HashMap<String, String>()
        // The !! operator throws if ye_id was never stored, so that value must be saved before any
        // load.
        map["app_id"] = SpUtils.getString(mContext, "ye_id")!!
        map["ad_id"] = posID
        // Zero means a routine refresh; any other value names the platform that just failed.
        if (errorP != 0) {
            //上报出错的平台
            map["last_platform"] = errorP.toString()
        }
        map["package_name"] = AppUtils.getPackageName(mContext)
        map["app_type"] = Constants.TYPE
        map["ad_type"] = Constants.TYPE_STREAM

        NetWorkUtils.doHttpRequest("POST", URL.BaseUrl("ad/api/stream"), map, StreamMode::class.java, object : NetWorkUtils.ObjectCallback<StreamMode> {
            override fun onFailed(code: Int, e: Exception?) {
                UELogger.e("Stream Ad Info Update failed!! See: errorCode: $code}")
                // The retry goes through refreshAd with the same errorP, so a successful retry
                // also updates the cache, and it loads at once only if errorP is nonzero or
                // nothing was cached. When retries run out, a background refresh behind a cached
                // ad fails without calling mAdListener.
                if (retryCount < retryFrequency) {
                    //尚有重试次数, 重新获取平台
                    UELogger.w("Server Exception: $code Start retry Num-$retryCount")
                    refreshAd(errorP) { p, id ->
                        when (p) {
                            C_PLATFORM -> loadTTStreamAd(id)
                            else -> {
                                UELogger.e("Somethings ERROR, Unknown Platform!!")
                            }
                        }
                    }
                    retryCount++
                } else {
                    //如果上次存储平台id为空, 不用简单重试直接抛出异常
                    if (SpUtils.getInt(mContext, "stream_last_platform") == 0 || errorP != 0) {
                        //直接抛出错误信息
                        mAdListener.onError(code, "出现网络问题，详细见log")
                    }
                }
                e?.printStackTrace()
            }

            override fun onSuccess(result: StreamMode?) {
                // A null reply, a code other than 1, or missing data counts as a failure and
                // follows the same retry and reporting rules as onFailed. In that case the code
                // and message passed on may be null.
                if (result == null || result.code != 1 || result.data == null) {
                    if (retryCount < retryFrequency) {
                        //尚有重试次数, 重新获取平台
                        UELogger.w("Server Exception: ${result?.code} msg:${result?.msg} Start retry Num-$retryCount")
                        refreshAd(errorP) { p, id ->
                            when (p) {
                                C_PLATFORM -> loadTTStreamAd(id)
                                else -> {
                                    UELogger.e("Somethings ERROR, Unknown Platform!!")
                                }
                            }
                        }
                        retryCount++
                    } else {
                        //如果上次存储平台id为空, 不用简单重试直接抛出异常
                        if (SpUtils.getInt(mContext, "stream_last_platform") == 0 || errorP != 0) {
                            //直接抛出错误信息
                            mAdListener.onError(result?.code, result?.msg)
                        }
                    }
                } else {
                    UELogger.i("Stream Ad Info Update succeed,Next ${result.data.platform}")
                    // Only this branch calls block, so caching in refreshAd and any ad load happen
                    // only after a valid reply.
                    block(result.data.platform, result.data.ad_id)
                }
            }

        })
    }

}
