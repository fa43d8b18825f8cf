/*
 * Callbacks over a rewarded video's life; every argument of onReward and onError except
 * rewardVerify may be null.
 */
package com.brabevel.yesdk.listener

interface RewardListener {
    fun onADLoaded()

    fun onVideoCached()

    fun onADShow()

    /**
     * 点击广告（下载条）
     */
    fun onVideoBarClick()

    fun onADComplete()

    fun onSKipVideo()

    fun onClosed()

    /**
     * 发放奖励：穿山甲给出校验结果、数量、名称和错误信息，广点通只给出 map
     */
    fun onReward(rewardVerify: Boolean, rewardAmount: Int?, rewardName: String?, errorCode: Int?, errorMsg: String?, map: Map<String, Any>?)

    fun onError(code: Int?, msg: String?)
}
