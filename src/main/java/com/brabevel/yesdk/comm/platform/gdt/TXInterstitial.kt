/*
 * Wraps one com.qq.e unified interstitial ad in a singleton that keeps a single ad and its
 * settings at a time. Call setConfig first, because load and the SDK callbacks read the lateinit
 * fields it fills. Then call load with a placement id. The SDK's callbacks are passed on to the
 * InterstitialAdListener. After an ad arrives, isValid lets setDownloadListener attach a
 * download-confirm bridge, and show displays the ad only while the SDK still reports it valid.
 */
package com.brabevel.yesdk.comm.platform.gdt

import android.app.Activity
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.util.AdError
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants.G_PLATFORM
import com.brabevel.yesdk.comm.event.UEInterstitialEvent
import com.brabevel.yesdk.listener.InterstitialAdListener
import com.brabevel.yesdk.listener.InterstitialMediaListener
import com.brabevel.yesdk.listener.UEConfirmCallBack
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.UELogger

object TXInterstitial{
    private lateinit var mContext: Activity
    private var mGDTad: UnifiedInterstitialAD? = null
    private lateinit var mConfig: AdPlacement
    private lateinit var mVideoOption: VideoOption
    private lateinit var mAdListener: InterstitialAdListener
    /**
     * Must be set through setMediaListener before a video ad (pattern type 2) is received, or
     * reading it in onADReceive throws.
     */
    private lateinit var mInterstitialMediaListener: InterstitialMediaListener
    /**
     * Set by onADReceive and cleared once failures run out; setDownloadListener checks it.
     */
    private var isValid: Boolean = false
    private lateinit var mEvent: UEInterstitialEvent
    private var retryCount = 0
    /**
     * With 0 and 2, the first two onNoAD calls (count 0 and 1) reach only mEvent, and the third
     * reaches the listener.
     */
    private var retryFrequency = 2

    /**
     * Resets retryCount so each new configuration gets the full retry budget; returns the object
     * so load can be chained.
     */
    fun setConfig(
        context: Activity,
        config: AdPlacement,
        option: VideoOption,
        adListener: InterstitialAdListener,
        event: UEInterstitialEvent
    ): TXInterstitial {
        mContext = context
        mConfig = config
        mVideoOption = option
        mAdListener = adListener
        mEvent = event
        retryCount = 0
        return this
    }

    fun load(id: String) {
        // Each call replaces mGDTad with a new ad object, and the callbacks below read mGDTad, so
        // they act on the latest ad.
        mGDTad =
            UnifiedInterstitialAD(mContext, id, object : UnifiedInterstitialADListener {
                override fun onADReceive() {
                    // pattern type 2 is a video ad: forward its media callbacks
                    if (mGDTad?.adPatternType == 2) {
                        mGDTad?.setMediaListener(mInterstitialMediaListener)
                    }
                    isValid = true
                    mAdListener.onAdLoaded()
                }

                override fun onNoAD(adError: AdError?) {
                    // while retries remain, only the event is told; the listener gets the error at the end
                    if (retryCount < retryFrequency) {
                        UELogger.w("g--${adError?.errorCode} msg--${adError?.errorMsg} Start retry Num-${retryCount}")
                        mEvent.onError(G_PLATFORM)
                        retryCount++
                    } else {
                        // Once this is false, setDownloadListener returns early and attaches
                        // nothing.
                        isValid = false
                        mAdListener.onError(adError?.errorCode, adError?.errorMsg)
                    }
                }

                override fun onADOpened() {
                    mAdListener.onAdShow()
                }

                override fun onADExposure() {}

                override fun onADClicked() {
                    mAdListener.onAdClicked()
                }

                override fun onADLeftApplication() {}

                override fun onADClosed() {
                    mAdListener.onAdClosed()
                }

                override fun onVideoCached() {}
            })
        // Video options and duration limits from the placement are applied before loadAD starts
        // the request.
        mGDTad?.setVideoOption(mVideoOption)
        mGDTad?.setMinVideoDuration(mConfig.minVideoDuration)
        mGDTad?.setMaxVideoDuration(mConfig.maxVideoDuration)
        mGDTad?.loadAD()
    }

    fun setMediaListener(interstitialMediaListener: InterstitialMediaListener){
            mInterstitialMediaListener = interstitialMediaListener
    }

    fun setDownloadListener(listener: UEDownloadConfirmListener) {
        // Before any ad has loaded, no bridge is attached, so call this after onAdLoaded.
        if (!isValid) return
        mGDTad?.setDownloadConfirmListener(object : DownloadConfirmListener {
            override fun onDownloadConfirm(
                context: Activity?,
                scenes: Int,
                infoUrl: String?,
                callBack: DownloadConfirmCallBack?
            ) {
                listener.onDownloadConfirm(
                    context,
                    bindDownloadConfirmCallback(callBack)
                )
            }
        })
    }

    fun show() {
        // The SDK's own validity check is used here, not the isValid field, so an ad the SDK no
        // longer considers valid is not shown.
        if (mGDTad?.isValid == true) mGDTad?.show()
    }

    fun destroy() {
        mGDTad?.destroy()
    }

    /**
     * Adapts the SDK callback to UEConfirmCallBack; if callBack is null, onConfirm and onCancel do
     * nothing.
     */
    internal fun bindDownloadConfirmCallback(callBack: DownloadConfirmCallBack?) =
        object : UEConfirmCallBack {
            override fun onConfirm() {
                callBack?.onConfirm()
            }

            override fun onCancel() {
                callBack?.onCancel()
            }
        }
}
