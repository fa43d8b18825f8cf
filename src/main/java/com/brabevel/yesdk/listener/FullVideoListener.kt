/*
 * Lifecycle callbacks for a full-screen video ad: load, cache, show, click, skip, completion,
 * close, and errors whose code and message may be null.
 */
package com.brabevel.yesdk.listener

interface FullVideoListener {

    fun onAdLoaded()

    /**
     * 全屏视频广告展示
     */
    fun onAdShow()


    /**
     * 全屏视频广告报错
     */
    fun onError(error: Int?, msg: String?)

    fun onAdSkipped()

    fun onAdComplete()



    fun onAdClicked()

    /**
     * 关闭全屏视频广告
     */
    fun onAdClosed()
    fun onAdCached()
}
