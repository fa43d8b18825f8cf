package com.brabevel.yesdk.listener

import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener

/**
 * 插屏视频广告的播放回调，直接交给广点通
 */
interface InterstitialMediaListener : UnifiedInterstitialMediaListener
