/*
 * Wraps the com.qq.e splash ad SDK in a singleton that turns its callbacks into SplashListener and
 * UESplashEvent calls. setConfig must run before loadAd, because it fills the lateinit fields that
 * loadAd and the callbacks read. loadAd builds a SplashAD and fetches and shows it in one step.
 * isValid becomes true when an ad loads and false on dismissal or final failure, and
 * setDownloadConfirmListener does nothing while it is false.
 */
package com.brabevel.yesdk.comm.platform.gdt

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.util.AdError
import com.brabevel.yesdk.comm.Constants.G_PLATFORM
import com.brabevel.yesdk.comm.event.UESplashEvent
import com.brabevel.yesdk.listener.SplashListener
import com.brabevel.yesdk.listener.UEConfirmCallBack
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.UELogger

object TXSplash {
    /**
     * Passed as the last SplashAD constructor argument. This default applies only until setConfig
     * overwrites it.
     */
    private var mTimeOut = 3500
    private var isCustomSkip = false
    /**
     * Calling loadAd before setConfig reads these before they are set and throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Activity
    internal lateinit var mAdListener: SplashListener
    internal lateinit var mEventListener: UESplashEvent

    /**
     * Only set inside loadAd. setDownloadConfirmListener reaches it only after isValid turns true,
     * which happens in a callback of an ad built here.
     */
    private lateinit var splashAD: SplashAD

    /**
     * 状态记录
     */
    internal var isValid = false//为true表示广告已缓存好
    internal var retryCount = 0//记录当前广告（平台&代码位）重试次数记录

    /**
     * With the value 1, the first onNoAD (count 0) goes to mEventListener and raises the count to
     * 1. A second onNoAD then reaches mAdListener.onError.
     */
    internal var retryFrequency = 1//当前广告（平台&代码位）重试最大次数

    fun setConfig(
        context: Activity,
        isCustomSkip: Boolean,
        timeOut: Int,
        adListener: SplashListener,
        eventListener: UESplashEvent
    ): TXSplash {
        mContext = context
        this.isCustomSkip = isCustomSkip
        mTimeOut = timeOut
        mAdListener = adListener
        mEventListener = eventListener
        // Resetting here gives each configured request its full allowance of failures reported to
        // mEventListener.
        retryCount = 0
        return this
    }

    fun loadAd(id: String?, container: ViewGroup) {
        // A null or blank id returns without notifying either listener.
        if (id.isNullOrBlank()) return
        if (isCustomSkip) {
            // Unlike the else branch, this branch passes a new View as the extra second argument
            // of the SplashAD constructor.
            splashAD = SplashAD(
                mContext,
                View(mContext),
                id,
                object : SplashADListener {
                    override fun onADLoaded(p0: Long) {
                        isValid = true
                    }

                    override fun onADDismissed() {
                        isValid = false
                        mAdListener.onAdCanceled()
                    }

                    override fun onNoAD(adError: AdError?) {
                        if (retryCount < retryFrequency) {
                            UELogger.w(
                                "g--${adError?.errorCode} msg--${adError?.errorMsg} " +
                                        "Start retry Num-$retryCount"
                            )
                            mEventListener.onError(G_PLATFORM)
                            // retryCount is reset by setConfig, so the retry allowance covers
                            // one splash request.
                            retryCount++
                        } else {
                            isValid = false
                            // The "--g" suffix marks the message. If adError is null, both the
                            // code and the message text come out as null.
                            mAdListener.onError(adError?.errorCode, "${adError?.errorMsg}--g")
                        }
                    }

                    override fun onADPresent() {
                        mAdListener.onAdShow()
                    }

                    override fun onADClicked() {
                        mAdListener.onAdClicked()
                    }

                    override fun onADExposure() {

                    }

                    override fun onADTick(p0: Long) {

                    }
                }
                , mTimeOut
            )
        } else {
            splashAD = SplashAD(mContext, id, object : SplashADListener {
                override fun onADLoaded(p0: Long) {
                    isValid = true
                }

                override fun onNoAD(adError: AdError?) {
                    if (retryCount < retryFrequency) {
                        UELogger.w(
                            "g--${adError?.errorCode} msg--${adError?.errorMsg} " +
                                    "Start retry Num-$retryCount"
                        )
                        mEventListener.onError(G_PLATFORM)
                        retryCount++
                    } else {
                        isValid = false
                        mAdListener.onError(adError?.errorCode, "${adError?.errorMsg}--g")
                    }
                }

                override fun onADDismissed() {
                    isValid = false
                    mAdListener.onAdCanceled()
                }

                override fun onADPresent() {
                    // Only this branch also sets isValid when the ad is presented.
                    isValid = true
                    mAdListener.onAdShow()
                }

                override fun onADClicked() {
                    mAdListener.onAdClicked()
                }

                override fun onADExposure() {

                }

                override fun onADTick(p0: Long) {

                }
            }, mTimeOut)
        }
        // Fetching and showing happen in this one call, so the container must be ready before
        // loadAd runs.
        splashAD.fetchAndShowIn(container)
    }

    //此方法必须在广告加载后才有效
    fun setDownloadConfirmListener(confirmListener: UEDownloadConfirmListener) {
        // Before an ad has loaded, this returns silently and the listener is dropped. The caller
        // has to call again once the ad has loaded.
        if (!isValid) return
        // Of the SDK's four arguments, only the activity and the confirm callback are passed on.
        splashAD.setDownloadConfirmListener { activity, _, _, confirmCallBack ->
            confirmListener.onDownloadConfirm(activity, bindDownloadConfirmCallback(confirmCallBack))
        }
    }

    /**
     * 将平台SDK监听回调绑定到定义的中间类中
     */
    private fun bindDownloadConfirmCallback(callBack: DownloadConfirmCallBack?) =
        object : UEConfirmCallBack {
            // When the SDK passes a null callback, onConfirm and onCancel do nothing.
            override fun onConfirm() {
                callBack?.onConfirm()
            }

            override fun onCancel() {
                callBack?.onCancel()
            }
        }

}
