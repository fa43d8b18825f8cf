/*
 * Feed ad contract that extends TTNativeExpressAd with its view, an image mode and listener
 * setters.
 */
package com.brabevel.yesdk.listener

import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

interface StreamAdExpress : TTNativeExpressAd {
    val streamView: View
    val imgMode: Int
    /**
     * Default bodies do nothing, so implementers override only the setters they support.
     */
    fun setStreamAdDislikeCallback(dislikeListener: DislikeListener) {}
    fun setStreamAdInteractionListener(listener: StreamAdInteractionListener) {}
    fun setStreamVideoAdListener(videoListener: UEVideoListener) {}
}
