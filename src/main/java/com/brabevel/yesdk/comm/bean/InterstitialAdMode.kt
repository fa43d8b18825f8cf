package com.brabevel.yesdk.comm.bean

/**
 * The server answers this request in the same shape as a banner request.
 */
typealias InterstitialAdMode = BannerAdMode
