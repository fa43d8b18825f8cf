/*
 * Creates, sizes and loads a unified banner view inside a container and forwards its events to a
 * BannerAdListener. setConfig must be called before load, because load reads the activity,
 * placement and listeners from lateinit fields on this singleton. Each load destroys the previous
 * view, creates a new one, sets its refresh from the placement, replaces the container's children
 * with it and then starts the request. destroy and setDownloadListener act on whichever view was
 * created last and do nothing before the first load. Download confirmations are wrapped so callers
 * see UEConfirmCallBack instead of the library type.
 */
package com.brabevel.yesdk.comm.platform.gdt

import android.app.Activity
import android.view.ViewGroup

import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.util.AdError
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants.G_PLATFORM
import com.brabevel.yesdk.comm.event.UEBannerEvent
import com.brabevel.yesdk.listener.BannerAdListener
import com.brabevel.yesdk.listener.UEConfirmCallBack
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.DensityUtil
import com.brabevel.yesdk.utils.UELogger

object TXBanner {
    /**
     * With retryCount starting at 0, the first two no-ad errors go to the event listener with code
     * 2 and the third reaches mAdListener; each setConfig resets the count.
     */
    private const val retryFrequency = 2

    private var retryCount = 0

    private var mUBannerV: UnifiedBannerView? = null

    private lateinit var mContext: Activity

    private lateinit var mAdListener: BannerAdListener

    private lateinit var mConfig: AdPlacement

    private lateinit var mEventListener: UEBannerEvent

    fun setConfig(
        context: Activity,
        config: AdPlacement,
        adListener: BannerAdListener,
        eventListener: UEBannerEvent
    ): TXBanner {
        this.mContext = context
        this.mConfig = config
        this.mAdListener = adListener
        this.mEventListener = eventListener
        this.retryCount = 0
        return TXBanner
    }

    /**
     * 创建一个 Banner 广告
     */
    fun load(id: String, container: ViewGroup) {
        // The banner this replaces is released first.
        mUBannerV?.destroy()
        mUBannerV = UnifiedBannerView(mContext, id, object : UnifiedBannerADListener {
          override fun onNoAD(adError: AdError?) {
              // Below the limit only mEventListener hears of the failure, tagged with G_PLATFORM.
              // This callback starts no new request, so the count grows only with each failing
              // load.
              if (retryCount < retryFrequency) {
                  UELogger.w("c--" + adError?.errorCode + " msg--" + adError?.errorMsg + " Start retry-Num:" + retryCount)
                  mEventListener.onError(G_PLATFORM)
                  retryCount++
              } else {
                  // Code and message are both null here when adError is null.
                  mAdListener.onError(adError?.errorCode, adError?.errorMsg)
              }
          }

          override fun onADExposure() {
              mAdListener.onShow()
          }

          override fun onADClosed() {
              mAdListener.onClosed()
          }

          override fun onADClicked() {
              mAdListener.onClicked()
          }

          override fun onADLeftApplication() {}

          override fun onADOpenOverlay() {
              mAdListener.onShowAdOverLay()
          }

          override fun onADCloseOverlay() {
              mAdListener.onAdCloseOverLay()
          }

          override fun onADReceive() {}
      }
        )
        // setRefresh gets 30 for carousel placements and 0 otherwise.
        if (mConfig.isCarousel) {
            mUBannerV?.setRefresh(30)
        } else {
            mUBannerV?.setRefresh(0)
        }
        container.removeAllViews()
        // The placement's width and height go through DensityUtil.dip2px before being used as the
        // view's layout size.
        container.addView(
            mUBannerV,
            DensityUtil.dip2px(mContext, mConfig.width),
            DensityUtil.dip2px(mContext, mConfig.height)
        )
        // The request starts only after the refresh and the layout have been set.
        mUBannerV?.loadAD()
    }

    /**
     * 广告销毁
     */
    fun destroy() {
        mUBannerV?.destroy()
    }

    fun setDownloadListener(listener: UEDownloadConfirmListener) {
        // Only the view that exists now gets this listener. A later load creates a new view
        // without it, so this must be called again after each load.
        mUBannerV?.setDownloadConfirmListener { context, _, _, callBack ->
            listener.onDownloadConfirm(context, bindDownloadConfirmCallback(callBack))
        }
    }

    //封装回调
    private fun bindDownloadConfirmCallback(callBack: DownloadConfirmCallBack?): UEConfirmCallBack {
        // Both calls pass straight through to the library callback, and both do nothing if it is
        // null.
        return object : UEConfirmCallBack {
            override fun onConfirm() {
                callBack?.onConfirm()
            }

            override fun onCancel() {
                callBack?.onCancel()
            }
        }
    }

}
