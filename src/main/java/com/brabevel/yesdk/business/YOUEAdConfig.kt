package com.brabevel.yesdk.business

/**
 * SDK 初始化配置
 */
data class YOUEAdConfig(
    val appId: String,//YOUE 平台分配的应用ID
    val appName: String,//应用名
    val channel: Int,//渠道号（广点通）
    val isDeBug: Boolean,//测试阶段打开，输出平台SDK日志
    val isMultiProcess: Boolean //是否支持多进程（穿山甲）
)
