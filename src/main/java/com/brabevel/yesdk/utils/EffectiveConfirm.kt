package com.brabevel.yesdk.utils

/**
 * 调用前置条件检查，不满足时抛出异常并带上 message
 */
object EffectiveConfirm {
    /**
     * 未先设置配置（isSet 为 false）时抛出 IllegalStateException
     */
    fun confirm(isSet: Boolean, message: String) = check(isSet) { message }

    /**
     * 广告位id为空时抛出 IllegalArgumentException
     */
    fun confirm(id: String, message: String) = require(id.isNotBlank()) { message }
}
