/*
 * Feed ad callbacks; onError's code and message may both be null.
 */
package com.brabevel.yesdk.listener

interface StreamAdListener {
    /**
     * 收到本次及之前加载的全部信息流广告
     */
    fun onAdLoaded(ads: List<StreamAdExpress>)

    fun onError(code: Int?, msg: String?)
}
