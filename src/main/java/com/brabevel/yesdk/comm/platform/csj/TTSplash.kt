/*
 * Loads and shows one splash ad through the TTAdNative loader. setConfig must run before loadAd,
 * because it stores the activity, timeout, skip mode and both listeners in this singleton's
 * lateinit fields. loadAd builds an AdSlot and passes a single anonymous object that serves as
 * both the load listener and the loaded ad's interaction listener. Load results, errors and skip,
 * click and show events therefore all flow from that object to mAdListener or mEventListener.
 * Callbacks read the fields when they fire, so a later setConfig replaces the listeners that a
 * pending load reports to.
 */
package com.brabevel.yesdk.comm.platform.csj

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.event.UESplashEvent
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.listener.SplashListener
import com.brabevel.yesdk.utils.UELogger

internal object TTSplash {

    /**
     * retryCount is reset by setConfig, so the first failure of each splash request is reported as
     * a retry.
     */
    private var retryFrequency = 1

    private var retryCount = 0

    /**
     * Passed as the timeout argument of loadSplashAd; setConfig always overwrites this default.
     */
    private var mTimeOut = 3500

    private var isCustomSkip = false //是否自定义跳过按钮

    private lateinit var mContext: Activity

    private lateinit var mAdListener: SplashListener

    private var mTTAdNative: TTAdNative? = null

    private lateinit var mEventListener: UESplashEvent

    fun setConfig(
        context: Activity, isCustomSkip: Boolean, timeOut: Int,
        adListener: SplashListener,
        eventListener: UESplashEvent
    ): TTSplash {
        this.mContext = context
        this.mTimeOut = timeOut
        this.isCustomSkip = isCustomSkip
        this.mAdListener = adListener
        this.mEventListener = eventListener
        this.retryCount = 0
        return TTSplash
    }

    fun loadAd(id: String?, container: ViewGroup) {
        //创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext)
        // The loader is created even when id is null or blank, but then no request is made and no
        // listener is ever called.
        if (id.isNullOrBlank()) {
            return
        }
        val adSlot = AdSlot.Builder()
            .setCodeId(id)
            .setImageAcceptedSize(1080, 1920)
            .build()
        mTTAdNative?.loadSplashAd(adSlot, object : TTSplashAd.AdInteractionListener,
            TTAdNative.SplashAdListener {
            override fun onError(code: Int, msg: String?) {
                // Below the limit only mEventListener is told, tagged with C_PLATFORM, and no new
                // request is issued here. mAdListener hears of an error only from a later failing
                // load.
                if (retryCount < retryFrequency) {
                    UELogger.w("c--$code msg--$msg Start retry Num-$retryCount")
                    mEventListener.onError(C_PLATFORM)
                    retryCount++
                } else {
                    mAdListener.onError(code, msg)
                }
            }

            override fun onTimeout() {
                mAdListener.onTimeOut()
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                // If the ad or its view is missing or the activity is finishing, nothing is shown
                // and no listener is called.
                if (ad == null || ad.splashView == null || mContext.isFinishing) return
                //把SplashView 添加到ViewGroup中
                container.removeAllViews()
                container.addView(ad.splashView)
                //设置不允许SDK 自己控制倒计时，
                if (isCustomSkip) {
                    ad.setNotAllowSdkCountdown()
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(this)
            }

            // Both skipping and the countdown ending map to onAdCanceled, so the listener cannot
            // tell the two apart.
            override fun onAdSkip() {
                mAdListener.onAdCanceled()
            }

            override fun onAdTimeOver() {
                mAdListener.onAdCanceled()
            }

            override fun onAdClicked(view: View?, type: Int) {
                mAdListener.onAdClicked()
            }

            override fun onAdShow(view: View?, type: Int) {
                 mAdListener.onAdShow()
            }

        }, mTimeOut)
    }

}
