package com.brabevel.yesdk.comm.event

/**
 * UE开屏事件
 */

interface UESplashEvent {

    /**
     * 错误方法
     */
    fun onError(errorPlatform: Int)

}
