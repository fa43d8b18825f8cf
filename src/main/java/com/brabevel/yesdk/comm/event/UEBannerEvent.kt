/*
 * Callback for banner ads that reports an error by an integer platform code.
 */
package com.brabevel.yesdk.comm.event

interface UEBannerEvent {
    /**
     * 错误方法
     */
    fun onError(errorPlatform: Int)
}
