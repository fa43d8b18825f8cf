/*
 * Splash ad callbacks; onError's code and message may both be null.
 */
package com.brabevel.yesdk.listener

interface SplashListener {
    fun onAdShow()

    fun onAdClicked()

    /**
     * 跳过或倒计时结束，开屏广告关闭
     */
    fun onAdCanceled()

    fun onTimeOut()

    fun onError(code: Int?, msg: String?)
}
