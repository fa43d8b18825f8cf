/*
 * Callbacks a banner ad caller implements to hear about clicks, rendering, errors, closing,
 * overlays and the dislike dialog's outcomes.
 */
package com.brabevel.yesdk.listener

interface BannerAdListener {
    fun onClicked()

    /**
     * 横幅广告渲染成功
     */
    fun onShow()

    fun onError(code: Int?, message: String?)

    /**
     * 点击关闭横条广告
     */
    fun onClosed()

    fun onShowAdOverLay()

    fun onAdCloseOverLay()

    fun onDislikeSelected(code: Int, msg: String?)

    fun onDislikeCanceled()

    fun onDislikeShow()
}
