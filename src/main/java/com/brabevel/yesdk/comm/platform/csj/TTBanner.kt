/*
 * Wraps the CSJ banner express ad for one Activity. setConfig must run before load, because it
 * sets the lateinit context, placement and listeners that load and every callback read. load
 * builds an AdSlot from the placement and requests banner ads. It keeps the first ad returned,
 * renders it and binds interaction and dislike callbacks that forward to the BannerAdListener. On
 * render success that ad's view replaces the container's contents. All state sits in one singleton
 * object, so a later setConfig or load swaps the listeners and ad reference that earlier callbacks
 * also read.
 */
package com.brabevel.yesdk.comm.platform.csj

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.event.UEBannerEvent
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.listener.BannerAdListener
import com.brabevel.yesdk.utils.UELogger

internal object TTBanner {
    private lateinit var mEventListener: UEBannerEvent
    private lateinit var mAdListener: BannerAdListener
    private lateinit var mContext: Activity
    private lateinit var mConfig: AdPlacement
    /**
     * Holds the last ad kept by onNativeExpressAdLoad. It is null until a load returns a non-empty
     * list, and destroy then does nothing.
     */
    private var mTTAd: TTNativeExpressAd? = null
    private var mTTAdNative: TTAdNative? = null;
    /**
     * Counts errors reported through the event listener. Once it reaches retryFrequency, errors go
     * to the ad listener instead.
     */
    private var retryCount = 0;
    private val retryFrequency = 2
    private lateinit var slot: AdSlot



    /**
     * Returns this so the call can be chained, as in setConfig(...).load(id, container).
     */
    fun setConfig(context: Activity ,config: AdPlacement,adListener: BannerAdListener,eventListener: UEBannerEvent):TTBanner {
        mContext = context;
        mConfig = config;
        mAdListener = adListener
        mEventListener= eventListener
        retryCount = 0
        return this
    }


    fun load(id:String, container:ViewGroup) {
        val ttAdManager = TTAdManagerHolder.get()
        mTTAdNative = ttAdManager.createAdNative(this.mContext)
        // A carousel placement asks for 3 ads and any other asks for 1. Both use the placement's
        // width and height as the accepted express view size.
        slot =
            if (mConfig.isCarousel)//轮播
                AdSlot.Builder()
                    .setCodeId(id)
                    .setAdCount(3)
                    .setExpressViewAcceptedSize(mConfig.width, mConfig.height)
                    .build()
            else
                AdSlot.Builder()
                    .setCodeId(id)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(mConfig.width, mConfig.height)
                    .build()
        mTTAdNative?.loadBannerExpressAd(slot, object : TTAdNative.NativeExpressAdListener{
            // retryCount is reset by setConfig, not between retried loads. With retryFrequency 2,
            // the first two errors after setConfig go to the event listener as 1, and every later
            // one reaches the ad listener.
            override fun onError(code: Int, message: String?) {
                //banner请求重试
                if (retryCount < retryFrequency) {
                    UELogger.w("c--$code msg--$message Start retry-Num:$retryCount")
                    mEventListener.onError(C_PLATFORM)
                    retryCount++
                } else {
                    mAdListener.onError(code,message)
                }
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A null or empty list is dropped without telling any listener.
                if (ads != null && ads.size != 0) {
                    mTTAd = ads[0]
                    // Sets the slide interval to 30 * 1000 = 30000.
                    mTTAd?.setSlideIntervalTime(30 * 1000);
                    mTTAd?.render()
                    // Only ads[0] is kept and bound, even when the carousel request asked for 3.
                    this@TTBanner.bindAdListener(mTTAd,container)
                }
            }
        });

    }

    /**
     * Does nothing for a null ad. Each callback reads mAdListener when it fires, so it reaches the
     * listener from the latest setConfig.
     */
    internal fun bindAdListener(ad: TTNativeExpressAd?,container:ViewGroup){
        if (ad != null) {
            ad.setExpressInteractionListener(object :
                TTNativeExpressAd.AdInteractionListener {
                override fun onAdDismiss() {
                    mAdListener.onClosed()
                }

                override fun onAdClicked(view: View?, type: Int) {
                    mAdListener.onClicked()
                }

                override fun onAdShow(view: View?, type: Int) {
                    mAdListener.onShow()
                }

                override fun onRenderFail(view: View?, msg: String?, code: Int) {
                    mAdListener.onError(code,msg)
                }

                override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                    //返回view的宽高 单位 dp
                    container.removeAllViews()
                    container.addView(view)
                }
            })
            // The dislike callback is set only on an ad that also got the interaction listener.
            this.bindDislike(ad)
        }
    }

    /**
     * 设置广告的不喜欢回调
     */
    private fun bindDislike(ad: TTNativeExpressAd) {
        // Uses mContext, so the dislike UI is tied to the Activity from the latest setConfig.
        ad.setDislikeCallback(
            this.mContext,
            object : TTAdDislike.DislikeInteractionCallback {
                override fun onShow() {
                    mAdListener.onDislikeShow()
                }

                override fun onSelected(position: Int, value: String?) {
                    mAdListener.onDislikeSelected(position,value)
                }

                override fun onCancel() {
                    mAdListener.onDislikeCanceled()
                }

                // Refusal is not forwarded to the ad listener.
                override fun onRefuse() {

                }
            })
    }

    /**
     * Destroys only the most recently kept ad and leaves the reference in place.
     */
    fun destroy() {
        mTTAd?.destroy()
    }

}
