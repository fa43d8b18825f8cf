/*
 * Wraps the CSJ interstitial express ad. setConfig stores the Activity, placement and listeners,
 * and load requests one ad sized by orientation. load binds that ad's callbacks and renders it,
 * and show displays it only after rendering succeeded. The isValid flag links these steps:
 * onRenderSuccess sets it and onAdDismiss clears it, so show does nothing before a render or after
 * the ad closes. As a singleton, each setConfig or load replaces the shared listeners, slot and
 * ad.
 */
package com.brabevel.yesdk.comm.platform.csj

import android.app.Activity
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.event.UEInterstitialEvent
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.listener.InterstitialAdListener
import com.brabevel.yesdk.utils.UELogger

internal object TTInterstitial {
    private lateinit var mAdListener: InterstitialAdListener
    private lateinit var mEvent: UEInterstitialEvent
    private lateinit var mContext: Activity
    private lateinit var mConfig: AdPlacement
    private lateinit var mTTAdNative: TTAdNative
    private var mTTad: TTNativeExpressAd? = null
    private var retryCount = 0;
    private var retryFrequency = 2
    /**
     * Becomes true on render success and false on dismiss, and it gates show().
     */
    private var isValid = false
    private lateinit var adSlot: AdSlot


    /**
     * Returns this so the call chains into load.
     */
    fun setConfig(context: Activity ,config: AdPlacement,adListener: InterstitialAdListener,eventListener: UEInterstitialEvent): TTInterstitial {
        mContext = context;
        mConfig = config;
        mAdListener = adListener
        mEvent = eventListener
        retryCount = 0
        return this
    }


    fun show() {
        // When no ad has rendered, or the last one was dismissed, this call has no effect.
        if (isValid) mTTad?.showInteractionExpressAd(mContext)
    }

    fun destroy(){
        mTTad?.destroy()
    }

    fun load(id:String) {
        val ttAdManager = TTAdManagerHolder.get()
        mTTAdNative = ttAdManager.createAdNative(this.mContext)
        // Vertical asks for 300 by 450 and otherwise 450 by 300. The area is the same, with width
        // and height swapped.
        adSlot = if(mConfig.vertical){
            AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300f,450f)
                .build()
        }else{
            AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(450f,300f)
                .build()
        }
        mTTAdNative.loadInteractionExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener{
            override fun onError(code: Int, msg: String?) {
                // retryCount is shared by the retried loads and reset by setConfig. Only the first
                // two errors go to the event listener as 1, and after that each error reaches the
                // ad listener.
                if (retryCount < retryFrequency) {
                    UELogger.w("c--$code msg--$msg Start retry Num-$retryCount")
                    mEvent.onError(C_PLATFORM)
                    retryCount++
                } else {
                    mAdListener.onError(code,msg)
                }
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A null or empty list is ignored, and isValid keeps its previous value.
                if (ads != null && ads.size != 0) {
                    mTTad = ads[0]
                    // The listener is set before render() is called, so the render result is
                    // handled here and can set isValid.
                    bindTTAdListener(mTTad)
                    mTTad?.render()
                }
            }
        })

    }


    internal fun bindTTAdListener(ad: TTNativeExpressAd?){
        if (ad != null) {
            ad.setExpressInteractionListener(object :
                TTNativeExpressAd.AdInteractionListener {
                override fun onAdClicked(view: View?, type: Int) {
                    mAdListener.onAdClicked()
                }

                override fun onAdShow(view: View?, type: Int) {
                    mAdListener.onAdShow()
                }

                // Render failures go straight to the ad listener's onError and never touch
                // retryCount.
                override fun onRenderFail(view: View?, msg: String?, code: Int) {
                    mAdListener.onError(code,msg)
                }

                override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                    isValid = true
                    // onAdLoaded is sent only after a successful render, not when the network load
                    // returns.
                    mAdListener.onAdLoaded()
                }

                override fun onAdDismiss() {
                    // Clearing the flag stops show() from displaying the dismissed ad again.
                    isValid = false
                    mAdListener.onAdClosed()
                }
            })
        }
    }

}
