/*
 * Interstitial ad callbacks for load, show, click, close, and errors whose code and message may be
 * null.
 */
package com.brabevel.yesdk.listener

interface InterstitialAdListener {
    fun onAdShow()

    fun onAdLoaded()


    fun onError(code: Int?, msg: String?)

    /**
     * 点击了广告
     */
    fun onAdClicked()

    /**
     * 关闭了广告
     */
    fun onAdClosed()

}
