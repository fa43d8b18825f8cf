/*
 * Loads a splash ad from one of two ad networks, with a server deciding which network and ad id to
 * use. setSplashConfig must be called before loadSplashAd, which builds a TTSplash and a TXSplash
 * that share the caller's listener. showAD then starts at once with the platform and id cached in
 * SpUtils from an earlier server reply, while refreshAdInfo asks the server again and stores the
 * answer for the next launch. When nothing is cached yet, the fresh answer is loaded straight
 * away. A platform error comes back through bindEventListener, which asks the server again with
 * the failed platform and loads whatever it returns.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import android.view.ViewGroup

import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.Constants.G_PLATFORM
import com.brabevel.yesdk.comm.bean.SplashAdMode
import com.brabevel.yesdk.comm.event.UESplashEvent
import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.csj.TTSplash
import com.brabevel.yesdk.comm.platform.gdt.TXSplash
import com.brabevel.yesdk.listener.SplashListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.AppUtils
import com.brabevel.yesdk.utils.EffectiveConfirm
import com.brabevel.yesdk.utils.SpUtils
import com.brabevel.yesdk.utils.UELogger

import java.util.HashMap

class SplashAd {
    /**
     * Counts server retries within one load and is compared with retryFrequency in getCheckSplash.
     */
    private var retryCount = 0
    private var  posId = ""
    /**
     * Default timeout, replaced by setSplashConfig and handed to both platform wrappers.
     */
    private var adTimeOut = 3500
    private var retryFrequency = 1
    private lateinit var mContext: Activity
    private var mCSJSplash: TTSplash? = null
    private var mGDTSplashAd: TXSplash? = null
    /**
     * loadSplashAd checks this flag through EffectiveConfirm, so the lateinit mContext is set
     * before it is used.
     */
    private var isSetConfig = false
    private lateinit var mContainer: ViewGroup
    private lateinit var mSplashAdListener: SplashListener
    private var isCustomSkip: Boolean = false

    /**
     * Returns this, so loadSplashAd can be chained onto the call.
     */
    fun setSplashConfig(context: Activity,posId: String,isCustomSkip: Boolean,adTimeOut: Int) : SplashAd{
        this.mContext = context
        this.posId = posId
        this.adTimeOut = adTimeOut
        this.isCustomSkip = isCustomSkip
        this.isSetConfig = true
        return this
    }

    fun loadSplashAd(container: ViewGroup, splashAdListener: SplashListener){
        EffectiveConfirm.confirm(isSetConfig,"UEAd:  Please Call Method 'SetSplashConfig' First!!")
        this.mContainer = container
        this.mSplashAdListener = splashAdListener
        this.retryCount = 0
        // Both wrappers are rebuilt on each load, each with its own event hook from
        // bindEventListener; showAD decides later which one loads.
        mCSJSplash = TTSplash.setConfig(mContext, isCustomSkip, adTimeOut, mSplashAdListener, bindEventListener())
        mGDTSplashAd = TXSplash.setConfig(mContext,isCustomSkip,adTimeOut,mSplashAdListener,bindEventListener())
        showAD()
    }

    /**
     * Reaches only the GDT wrapper, and only once loadSplashAd has created it; called earlier, the
     * safe call does nothing.
     */
    fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener){
        mGDTSplashAd?.setDownloadConfirmListener(downloadListener)
    }

    // Platform ids: 1 = CSJ, 2 = GDT, 0 = nothing cached yet
    private fun showAD() {
        // A value of 0 means no server reply has been cached; any cached value lets the ad start
        // without waiting for the network.
        val lastPlatform = SpUtils.getInt(mContext, "splash_last_platform")
        if (lastPlatform != 0){
            when(lastPlatform){
                C_PLATFORM -> {
                    // The !! assumes refreshAdInfo saved the id together with the platform,
                    // although they are stored under separate keys.
                    mCSJSplash?.let {it.loadAd(SpUtils.getString(mContext, "csj_splash_id")!!,mContainer) }
                }
                G_PLATFORM ->{
                    mGDTSplashAd?.let {it.loadAd(SpUtils.getString(mContext, "gdt_splash_id")!!,mContainer)}
                }
                else ->{
                    UELogger.e( "Somethings ERROR, Unknown Platform!! ")
                }
            }
        }else{
            UELogger.i("No Caches Start request Ad")
        }
        // Runs in every case; when a cache exists, this only updates the stored choice, since
        // refreshAdInfo then skips the block.
        refreshAdInfo { type, id ->
            when(type){
                C_PLATFORM -> {
                    mCSJSplash?.let {it.loadAd(id,mContainer) }
                }
                G_PLATFORM ->{
                    mGDTSplashAd?.let {it.loadAd(id,mContainer)}
                }
            }
        }
    }

    private fun refreshAdInfo(errorP: Int = 0,isFirst:((  Int,String) -> Unit)) {
        // The cache is read before saveInt below. On a first launch the ad loads from this reply,
        // and on later launches only the stored choice changes. A nonzero errorP also forces the
        // load, because that call replaces a failed ad.
        getCheckSplash(errorP) { p, id ->
            if (SpUtils.getInt(mContext,"splash_last_platform") == 0 || errorP != 0){
                isFirst.invoke(p, id)
            }
            // Stores p even when it is an unknown platform, so a later showAD takes its
            // unknown-platform branch.
            SpUtils.saveInt(mContext, "splash_last_platform", p)
            when(p){
                C_PLATFORM -> {
                    SpUtils.saveString(mContext, "csj_splash_id", id)
                }
                G_PLATFORM ->{
                    SpUtils.saveString(mContext, "gdt_splash_id", id)
                }
                else ->{
                    UELogger.e( "Somethings ERROR, Unknown Platform!! ")
                }
            }
        }
    }

    private fun bindEventListener(): UESplashEvent {
        return object :UESplashEvent{
            /**
             * errorPlatform names the network that failed and is sent as last_platform so the
             * server can choose another one. For example, if CSJ fails with 1 and the server
             * answers 2, TXSplash loads the returned id.
             */
            override fun onError(errorPlatform: Int) {
                getCheckSplash(errorPlatform){ p, id ->
                    when(p){
                        C_PLATFORM -> {
                            mCSJSplash?.let {it.loadAd(id,mContainer) }
                        }
                        G_PLATFORM ->{
                            mGDTSplashAd?.let {it.loadAd(id,mContainer)}
                        }
                        else ->{
                            UELogger.e( "Somethings ERROR, Unknown Platform!! ")
                        }
                    }
                }
            }
        }
    }

    private fun getCheckSplash(errorP: Int = 0,block:((  Int,String) -> Unit)){
        // Rejects an empty position id through EffectiveConfirm before any request is built.
        EffectiveConfirm.confirm(posId,"开屏广告位id为空，请先填写广告位ID!!")
        val map: MutableMap<String, String> = HashMap()
        map["app_id"] = SpUtils.getString(mContext, "ye_id")!!
        map["ad_id"] = posId
        // last_platform is sent only on the fallback path, and the ordinary refresh leaves it out.
        if (errorP != 0) {
            map["last_platform"] = errorP.toString()
        }
        map["package_name"] = AppUtils.getPackageName(mContext)
        map["app_type"] = Constants.TYPE
        map["ad_type"] = Constants.TYPE_SPLASH
        NetWorkUtils.doHttpRequest("POST", URL.BaseUrl("ad/api/opening"),
            map, SplashAdMode::class.java, object : NetWorkUtils.ObjectCallback<SplashAdMode?> {
                override fun onFailed(code: Int, e: Exception?) {
                    UELogger.e("Ad Splash ServicesError! See: errorCode: $code")
                    // The error reaches the caller only when no cached ad is already loading, or
                    // when this request was a fallback.
                    if (SpUtils.getInt(mContext, "splash_last_platform") == 0 || errorP != 0){
                        mSplashAdListener.onError(code, "出现网络问题，详细见log")
                    }
                    e?.printStackTrace()
                }

                override fun onSuccess(
                    result: SplashAdMode?) {
                    // Only code 1 with data counts as success; anything else, including a null
                    // body, goes to the retry branch.
                    if (result != null && result.code == 1 && result.data != null) {
                        UELogger.i("Splash Update AdInfo succeed,Next " + result.data.platform)
                        block.invoke(result.data.platform, result.data.ad_id)
                    } else {
                        UELogger.e("Splash AdInfo Update failed: " + result?.code + " msg-" + result?.msg)
                        // retryFrequency 1 allows a single retry. retryCount is reset by each
                        // loadSplashAd, so the limit covers one load, error fallbacks included.
                        if (retryCount < retryFrequency){
                            UELogger.w("Server Exception: " + result?.code + " msg:"  + result?.msg + " Start retry Num-"+ retryCount)
                            // The retry keeps errorP, so a fallback retry still sends
                            // last_platform and still forces a load.
                            refreshAdInfo(errorP){type, id ->
                                when(type){
                                    C_PLATFORM -> {
                                        mCSJSplash?.let {it.loadAd(id,mContainer) }
                                    }
                                    G_PLATFORM ->{
                                        mGDTSplashAd?.let {it.loadAd(id,mContainer)}
                                    }
                                }
                            }
                            // Counted after the retry request is issued.
                            retryCount ++
                        }else{
                            // With a cached platform the failure stays silent, because that ad is
                            // already loading, unless this is the fallback after its error.
                            if (SpUtils.getInt(mContext, "splash_last_platform") == 0 || errorP != 0){
                                mSplashAdListener.onError(result?.code, result?.msg)
                            }
                        }

                    }
                }
            })

    }
}
