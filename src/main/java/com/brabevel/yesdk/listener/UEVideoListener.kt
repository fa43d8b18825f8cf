/*
 * Video playback callbacks: load, start, continue, pause, progress, completion, errors with an
 * extra code, and retry clicks.
 */
package com.brabevel.yesdk.listener

interface UEVideoListener {
    /**
     * 点击重试的回调
     */
    fun onClickRetry()

    /**
     * 视频播放完成的回调
     */
    fun onVideoAdComplete()

    /**
     * 视频播放出错的回调
     */
    fun onVideoAdError(error: Int, extraCode: Int)

    /**
     * 视频开始播放/继续播放的回调
     */
    fun onVideoAdContinuePlay()

    /**
     * 视频开始播放的回调
     */
    fun onVideoAdStartPlay()

    /**
     * 视频暂停的回调
     */
    fun onVideoAdPaused()

    fun onVideoAdLoad()


    fun onProgressUpdate(current: Long, duration: Long)
}
