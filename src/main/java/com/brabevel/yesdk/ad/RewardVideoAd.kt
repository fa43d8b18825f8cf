/*
 * Loads and shows a rewarded video from either the CSJ SDK (TTAdNative) or the GDT SDK
 * (RewardVideoAD), with the platform and ad id chosen by a POST to ad/api/incentive_video. Callers
 * call setRewardConfig, then loadRewardVideo, then show once the RewardListener reports a load.
 * The chosen platform and id are kept in SpUtils. A later load starts at once from that cache,
 * while the fresh server answer is only saved for next time. SDK load errors and failed server
 * requests are retried through the server under one shared retryCount, and each SDK event is
 * forwarded to the RewardListener.
 */
package com.brabevel.yesdk.ad

import android.app.Activity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.util.AdError
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.Constants.G_PLATFORM
import com.brabevel.yesdk.comm.bean.RewardMode
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.listener.RewardListener
import com.brabevel.yesdk.listener.UEConfirmCallBack
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.AppUtils
import com.brabevel.yesdk.utils.EffectiveConfirm
import com.brabevel.yesdk.utils.SpUtils
import com.brabevel.yesdk.utils.UELogger

class RewardVideoAd {
    /**
     * Set only by setRewardConfig; used both as the SDK context and for every SpUtils read and
     * write.
     */
    private lateinit var mContext: Activity
    private var mTTNative: TTAdNative? = null
    private var mGDTVideoAd: RewardVideoAD? = null
    private lateinit var mListener: RewardListener
    private lateinit var mConfig: AdPlacement //广告属性配置
    /**
     * Guards the lateinit mContext and mConfig, which stay unset until setRewardConfig runs.
     */
    private var isSetConfig = false

    /**
     * The posId given to loadRewardVideo, sent to the server as ad_id; the SDKs load whatever id
     * the server returns instead.
     */
    private var code = ""

    /**
     * Set when a CSJ ad loads and cleared by show, so one loaded CSJ ad is shown at most once.
     */
    var mTTVideoAd: TTRewardVideoAd? = null

    /**
     * Cap shared by SDK load errors and failed server requests: failures seen at retryCount 0 and
     * 1 trigger a retry, the one at 2 reaches the listener.
     */
    private var retryFrequency = 2
    var retryCount = 0

    /**
     * @Param Context: it Must  be Activity
     */
    fun setRewardConfig(context: Activity, config: AdPlacement): RewardVideoAd {
        mContext = context
        mConfig = config
        isSetConfig = true
        return this
    }

    /**
     * Start Load Video
     */
    fun loadRewardVideo(posId: String, listener: RewardListener) {
        EffectiveConfirm.confirm(isSetConfig, "UEAd:  Please Call the Method 'setRewardConfig' First!! ")
        code = posId
        mListener = listener
        // Reset per call so each load gets the full retry budget.
        retryCount = 0

        // orientation changed since last load: drop the cached platform
        when {
            // Stored orientation 1 means vertical and 2 horizontal; e.g. last load stored 1 and
            // this config is HORIZONTAL, so platform becomes 0 and showRewardAd waits for the
            // server instead of loading the cached id.
            SpUtils.getInt(mContext, "rewardVideo_last_orientation") == 1 -> {
                if (mConfig.orientation == TTAdConstant.HORIZONTAL)
                    SpUtils.saveInt(mContext, "rewardVideo_last_platform", 0)
            }

            SpUtils.getInt(mContext, "rewardVideo_last_orientation") == 2 -> {
                if (mConfig.orientation == TTAdConstant.VERTICAL)
                    SpUtils.saveInt(mContext, "rewardVideo_last_platform", 0)
            }
        }

        // Any other orientation leaves the stored value as it was, so the next comparison still
        // uses the older one.
        when (mConfig.orientation) {
            TTAdConstant.VERTICAL -> SpUtils.saveInt(mContext, "rewardVideo_last_orientation", 1)
            TTAdConstant.HORIZONTAL -> SpUtils.saveInt(mContext, "rewardVideo_last_orientation", 2)
        }


        showRewardAd()
    }

    /**
     * Show Video If load Success
     */
    fun show() {
        if (mTTVideoAd != null) {
            UELogger.i("Reward: c Starting show")
            mTTVideoAd?.showRewardVideoAd(mContext, mConfig.scenes.mScenes, mConfig.msg)
            mTTVideoAd = null
        }
        // Unlike the CSJ ad, the GDT reference is kept after showAD.
        mGDTVideoAd?.showAD(mContext)
    }


    /**
     * Sets the listener asked to confirm a download (GDT only)
     */
    fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {
        // Attaches only to the RewardVideoAD existing now; loadGDTAdReward builds a new instance
        // on every load, so this must follow the load to reach the current ad.
        mGDTVideoAd?.setDownloadConfirmListener { context, scenes, infoUrl, callBack ->
            downloadListener.onDownloadConfirm(context, bindDownloadConfirmCallback(callBack))
        }
    }

    /**
     * A null SDK callback makes both onConfirm and onCancel no-ops.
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

    // platform 0: nothing cached, 1: CSJ, 2: GDT
    private fun showRewardAd() {
        // Both cached ids are read with !!; refreshAd saves a platform together with its id, so a
        // nonzero platform implies a stored id.
        when (SpUtils.getInt(mContext, "rewardVideo_last_platform")) {
            0 -> UELogger.i("No Caches Start request Ad")
            C_PLATFORM -> loadTTAdReward(SpUtils.getString(mContext, "csj_rewardVideo_id")!!)
            G_PLATFORM -> loadGDTAdReward(SpUtils.getString(mContext, "gdt_rewardVideo_id")!!)
            else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
        }

        // Runs even after a cached load. E.g. cache holds 2 and the server answers 1 with id X:
        // GDT loads from cache now, and X is only saved for the next loadRewardVideo.
        refreshAd { platform, id ->
            when (platform) {
                C_PLATFORM -> loadTTAdReward(id)
                G_PLATFORM -> loadGDTAdReward(id)
                else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
            }
        }
    }

    /**
     * The result is loaded through isFirst only when nothing was cached or errorP marks a
     * failover; either way it overwrites the cached platform and id.
     */
    fun refreshAd(errorP: Int = 0, isFirst: (Int, String) -> Unit) {
        checkPlatform(errorP) { platform, id ->
            if (SpUtils.getInt(mContext, "rewardVideo_last_platform") == 0 || errorP != 0) isFirst(platform, id)
            SpUtils.saveInt(mContext, "rewardVideo_last_platform", platform)
            when (platform) {
                C_PLATFORM -> SpUtils.saveString(mContext, "csj_rewardVideo_id", id)
                G_PLATFORM -> SpUtils.saveString(mContext, "gdt_rewardVideo_id", id)
                else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
            }
        }
    }


    fun loadTTAdReward(id: String) {
        // A fresh TTAdNative is created for every load, including retries.
        mTTNative = TTAdManagerHolder.get().createAdNative(mContext)
        val adSlot: AdSlot = AdSlot.Builder()
                .setCodeId(id)
                .setUserID(mConfig.userID)
                .setMediaExtra(mConfig.customData)
                .setExpressViewAcceptedSize(mConfig.width, mConfig.height)
                .setOrientation(mConfig.orientation)
                .build()
        mTTNative?.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, msg: String) {
                // Asks the server again with C_PLATFORM as last_platform and loads its answer
                // directly; checkPlatform is used rather than refreshAd, so this answer is not
                // cached.
                if (retryCount < retryFrequency) {
                    UELogger.w("c--$code msg--$msg Start retry Num-$retryCount")
                    checkPlatform(C_PLATFORM) { platform, adId ->
                        when (platform) {
                            C_PLATFORM -> loadTTAdReward(adId)
                            G_PLATFORM -> loadGDTAdReward(adId)
                            else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
                        }
                    }
                    // Incremented right after the asynchronous request is sent, before its answer
                    // arrives.
                    retryCount++
                } else mListener.onError(code, msg)
            }

            // The ad is stored and given its interaction listener so a later show() can play it.
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                mListener.onADLoaded()
                mTTVideoAd = ad
                bindTTVideoListener(mTTVideoAd)
            }

            override fun onRewardVideoCached() {
                mListener.onVideoCached()
            }
        })
    }

    fun bindTTVideoListener(ad: TTRewardVideoAd?) {
        // SDK events map one to one onto the listener; a playback error becomes code 100, and
        // rewards pass a null map.
        ad?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            //视频广告关闭回调(TT)
            override fun onAdClose() = mListener.onClosed()

            //视频广告的播放页面显示回调(TT)
            override fun onAdShow() = mListener.onADShow()

            //视频广告的播放页面的点击下载回调
            override fun onAdVideoBarClick() = mListener.onVideoBarClick()

            //视频播放完成回调
            override fun onVideoComplete() = mListener.onADComplete()

            //视频广告播放出错回调(TT)
            override fun onVideoError() = mListener.onError(100, "video error")

            // 视频广告发放奖励的回调
            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) = mListener.onReward(rewardVerify, rewardAmount, rewardName, errorCode, errorMsg, null)

            //视频广告跳过回调(TT)
            override fun onSkippedVideo() = mListener.onSKipVideo()
        })
    }

    fun loadGDTAdReward(id: String) {
        // Replaces any earlier GDT instance, along with a download-confirm listener set on it.
        mGDTVideoAd = RewardVideoAD(mContext, id, bindGDTVideoListener(), true)
        val options = ServerSideVerificationOptions.Builder()
                .setUserId(mConfig.userID)
                .setCustomData(mConfig.customData)
                .build()
        // Carries userID and customData for reward verification, the same values CSJ gets through
        // setUserID and setMediaExtra.
        mGDTVideoAd?.setServerSideVerificationOptions(options)
        mGDTVideoAd?.loadAD()
    }

    private fun bindGDTVideoListener(): RewardVideoADListener {
        return object : RewardVideoADListener {
            override fun onADLoad() = mListener.onADLoaded()
            override fun onVideoCached() = mListener.onVideoCached()
            override fun onADShow() = mListener.onADShow()
            override fun onADExpose() {}
            /**
             * This callback gives no verify flag, amount or name, so true and nulls are passed
             * along with the SDK's map.
             */
            override fun onReward(map: Map<String, Any>?) = mListener.onReward(true, null, null, null, null, map)
            override fun onADClick() = mListener.onVideoBarClick()
            override fun onVideoComplete() = mListener.onADComplete()
            override fun onADClose() = mListener.onClosed()
            override fun onError(adError: AdError?) {
                // Same retry path as the CSJ handler, reporting G_PLATFORM as the failed platform.
                if (retryCount < retryFrequency) {
                    UELogger.w("g--${adError?.errorCode} msg--${adError?.errorMsg} Start retry Num-$retryCount")
                    checkPlatform(G_PLATFORM) { platform, id ->
                        when (platform) {
                            C_PLATFORM -> loadTTAdReward(id)
                            G_PLATFORM -> loadGDTAdReward(id)
                            else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
                        }
                    }
                    retryCount++
                } else mListener.onError(adError?.errorCode, adError?.errorMsg)
            }
        }
    }

    private fun checkPlatform(errorP: Int = 0, block: (Int, String) -> Unit) {
        val map: MutableMap<String, String> = HashMap()
        // ye_id must already be in SpUtils; the !! throws if it is missing.
        map["app_id"] = SpUtils.getString(mContext, "ye_id")!!
        map["ad_id"] = code
        // last_platform is sent only for failover requests, telling the server which platform just
        // failed.
        if (errorP != 0) map["last_platform"] = errorP.toString()
        map["package_name"] = AppUtils.getPackageName(mContext)
        map["app_type"] = Constants.TYPE
        map["ad_type"] = Constants.TYPE_REWARD
        NetWorkUtils.doHttpRequest("POST", URL.BaseUrl("ad/api/incentive_video"), map, RewardMode::class.java, object : NetWorkUtils.ObjectCallback<RewardMode> {
            override fun onSuccess(result: RewardMode?) {
                // An answer counts only with code 1 and non-null data; anything else is handled as
                // a failure.
                if (result?.data == null || result.code != 1) {
                    UELogger.e("Reward Video Update AdInfo failed: ${result?.code} msg-${result?.msg}")
                    // Retries go through refreshAd, so a later success is cached as well. Once
                    // retries run out, the listener hears of it only if nothing was cached or this
                    // was a failover; otherwise a cached load is already running and the failure
                    // stays in the log.
                    if (retryCount < retryFrequency) {
                        UELogger.w("Server Exception: ${result?.code} msg:${result?.msg} Start retry Num-$retryCount")
                        refreshAd(errorP) { platform, id ->
                            when (platform) {
                                C_PLATFORM -> loadTTAdReward(id)
                                G_PLATFORM -> loadGDTAdReward(id)
                                else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
                            }
                        }
                        retryCount++
                    } else if (SpUtils.getInt(mContext, "rewardVideo_last_platform") == 0 || errorP != 0) mListener.onError(result?.code, result?.msg)
                } else {
                    UELogger.i("Reward Video Update AdInfo succeed,Next ${result.data.platform}")
                    block(result.data.platform, result.data.ad_id)
                }
            }

            override fun onFailed(code: Int, e: java.lang.Exception?) {
                UELogger.e("Reward Video Update AdInfo failed!! See: error: $code")
                // Transport failures follow the same retry and reporting rules as a bad server
                // answer.
                if (retryCount < retryFrequency) {
                    UELogger.w("Server Exception: $code Start retry Num-$retryCount")
                    refreshAd(errorP) { platform, id ->
                        when (platform) {
                            C_PLATFORM -> loadTTAdReward(id)
                            G_PLATFORM -> loadGDTAdReward(id)
                            else -> UELogger.e("Somethings ERROR, Unknown Platform!!")
                        }
                    }
                    retryCount++
                } else if (SpUtils.getInt(mContext, "rewardVideo_last_platform") == 0 || errorP != 0) mListener.onError(code, "出现网络问题，详细见Log")
                // Runs whether or not a retry was issued.
                e?.printStackTrace()
            }
        })
    }


}
