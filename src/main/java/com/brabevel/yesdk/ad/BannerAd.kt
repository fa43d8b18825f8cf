/*
 * Fetches a banner placement from the server and shows it in the caller's container through
 * TTBanner or TXBanner, chosen by the platform code in the server reply. A setBannerConfig
 * overload must run before loadAdBanner. loadAdBanner builds both wrappers and starts the chain
 * showBannerAd, refreshBannerInfo, requestBanner. A successful reply loads the matching wrapper
 * and stores the platform and id through SpUtils. Failed replies retry up to retryFrequency times
 * before the listener's onError, and any wrapper error event starts a new request.
 */
package com.brabevel.yesdk.ad

import android.app.Activity
import android.view.ViewGroup
import com.brabevel.yesdk.business.AdPlacement
import com.brabevel.yesdk.comm.Constants
import com.brabevel.yesdk.comm.Constants.C_PLATFORM
import com.brabevel.yesdk.comm.Constants.G_PLATFORM
import com.brabevel.yesdk.comm.bean.BannerAdMode
import com.brabevel.yesdk.comm.event.UEBannerEvent
import com.brabevel.yesdk.comm.network.NetWorkUtils
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.comm.platform.csj.TTBanner
import com.brabevel.yesdk.comm.platform.gdt.TXBanner
import com.brabevel.yesdk.listener.BannerAdListener
import com.brabevel.yesdk.listener.UEDownloadConfirmListener
import com.brabevel.yesdk.utils.AppUtils
import com.brabevel.yesdk.utils.EffectiveConfirm
import com.brabevel.yesdk.utils.SpUtils
import com.brabevel.yesdk.utils.UELogger

class BannerAd {

    private var mConfig: AdPlacement? = null
    /**
     * Set by either setBannerConfig overload; loadAdBanner stops at EffectiveConfirm while it is
     * still false.
     */
    private var isSetConfig: Boolean = false
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    private var isCarousel: Boolean = false          //是否轮播

    private lateinit var mContainer: ViewGroup
    private lateinit var mTTBanner: TTBanner
    private lateinit var mTXBanner: TXBanner
    private lateinit var mContext: Activity
    private lateinit var mBannerAdListener: BannerAdListener
    private var mDownloadListener: UEDownloadConfirmListener? = null

    /** 广告位ID */
    private var adId = ""

    /** 接口请求重试次数 */
    private var retryNum = 0
    /**
     * Cap on retries per load. With 2, retryNum goes 0 to 1 to 2 across two retries, so the third
     * failed reply reaches the listener's onError.
     */
    private var retryFrequency = 2


    /**
     * 0细化配置广告参数
     */
    fun setBannerConfig(context: Activity, config: AdPlacement): BannerAd {
        // When this overload is used, mConfig's width, height, carousel flag and adID take
        // priority over the separate fields.
        mContext = context
        mConfig = config
        isSetConfig = true
        return this
    }

    /**
     * 1设置Banner规格
     */
    @Deprecated("deprecated")
    fun setBannerConfig(
        context: Activity,
        posId: String,
        width: Int,
        height: Int,
        isCarousel: Boolean
    ): BannerAd {
        // Leaves mConfig null, so loadAdBanner and requestBanner fall back to these fields.
        mContext = context
        adId = posId
        mWidth = width
        mHeight = height
        this.isCarousel = isCarousel
        isSetConfig = true
        return this
    }

    /**
     * 2加载Banner广告
     */
    fun loadAdBanner(container: ViewGroup, bannerAdListener: BannerAdListener) {
        EffectiveConfirm.confirm(
            isSetConfig,
            "UEAd:  Please Call the Method 'BannerConfig' First!! "
        )
        mContainer = container
        mBannerAdListener = bannerAdListener
        retryNum = 0
        // 初始化Banner广告
        val bannerWidth = mConfig?.width ?: mWidth.toFloat()
        val bannerHeight = mConfig?.height ?: mHeight.toFloat()
        val carousel = mConfig?.isCarousel ?: isCarousel

        val platConfig =
            AdPlacement.Builder().setExpressViewAcceptedSize(bannerWidth, bannerHeight)
                .isCarousel(carousel).build()

        // A reload first releases the banners of the previous load.
        if (this::mTTBanner.isInitialized) destroy()
        // Both wrappers are built on every load even though only one is used, so showBannerAd can
        // switch to either platform from the server reply without rebuilding.
        mTTBanner =
            TTBanner.setConfig(mContext, platConfig, mBannerAdListener, bindEventListener())

        // Built from a second AdPlacement with the same size and carousel values rather than
        // reusing the platConfig instance.
        mTXBanner =
            TXBanner.setConfig(
                mContext,
                AdPlacement.Builder().setExpressViewAcceptedSize(bannerWidth, bannerHeight)
                    .isCarousel(carousel).build(),
                mBannerAdListener,
                bindEventListener()
            )

        // 获取服务端Banner配置信息
        showBannerAd()
    }

    /**
     *  设置GDT平台下载弹窗，需要在setConfig之后调用
     */
    fun setDownloadConfirmListener(downloadListener: UEDownloadConfirmListener) {
        // Kept for every GDT banner this BannerAd loads, since each load makes a new banner view.
        mDownloadListener = downloadListener
        if (this::mTXBanner.isInitialized) mTXBanner.setDownloadListener(downloadListener)
    }

    /**
     * Calls destroy on both wrappers, whose lateinit fields are only set by loadAdBanner, so this
     * must follow a load.
     */
    fun destroy() {
        //释放掉Banner广告
        mTTBanner.destroy()
        mTXBanner.destroy()
    }

    private fun showBannerAd() {
        refreshBannerInfo { platform, adID ->
            when (platform) {
                C_PLATFORM -> {
                    // Platform codes other than C_PLATFORM and G_PLATFORM load nothing here;
                    // refreshBannerInfo only logs them.
                    mTTBanner.load(adID, mContainer)
                }
                G_PLATFORM -> {
                    mTXBanner.load(adID, mContainer)
                    // The stored listener is applied again after each load so it reaches the
                    // banner view that this load made.
                    mDownloadListener?.let { mTXBanner.setDownloadListener(it) }
                }
            }
        }
    }

    private fun refreshBannerInfo(load: (Int, String) -> Unit) {
        // The load runs before the choice is stored. The saved platform and id therefore come from
        // the most recent successful server reply.
        requestBanner { platform, adId ->
            load.invoke(platform, adId)
            // 更新当前广告平台
            SpUtils.saveInt(mContext, "banner_last_platform", platform)
            when (platform) {
                C_PLATFORM -> {
                    SpUtils.saveString(mContext, "csj_banner_id", adId)
                }
                G_PLATFORM -> {
                    SpUtils.saveString(mContext, "gdt_banner_id", adId)
                }
                else -> UELogger.e("Somethings ERROR, Unknown Platform!! ")
            }
        }
    }

    // 响应错误切换下一广告
    private fun bindEventListener(): UEBannerEvent {
        // Each wrapper gets its own instance. An error from either starts a fresh server request,
        // and that request shares retryNum with the failed-reply retries.
        return object : UEBannerEvent {
            override fun onError(errorPlatform: Int) {
                showBannerAd()
            }
        }
    }

    // 从服务端获取广告配置信息
    private fun requestBanner(block: (Int, String) -> Unit) {
        // mConfig's adID takes priority over the one from the deprecated overload; confirm checks
        // it before any request is built.
        val adID = mConfig?.adID ?: adId
        EffectiveConfirm.confirm(adID, "Banner广告位id为空，请先填写广告位ID!!")
        val param = mutableMapOf<String, String>()
        // The stored ye_id must exist, or the non-null assertion throws before any request is
        // sent.
        param["app_id"] = SpUtils.getString(mContext, "ye_id")!!
        param["ad_id"] = adID
        param["package_name"] = AppUtils.getPackageName(mContext)
        param["app_type"] = Constants.TYPE
        param["ad_type"] = Constants.TYPE_BANNER
        NetWorkUtils.doHttpRequest(
            "POST",
            URL.BaseUrl("ad/api/banner"),
            param,
            BannerAdMode::class.java,
            object : NetWorkUtils.ObjectCallback<BannerAdMode> {
                override fun onFailed(code: Int, e: Exception?) {
                    UELogger.e("Banner Update AdInfo failed!! See: errorCode: $code")
                    // retryNum is reset by each loadAdBanner, so retries spent in this load's error
                    // fallbacks count against it too.
                    if (retryNum < retryFrequency) {
                        UELogger.w("Server Exception: $code Start retry Num-$retryNum")
                        showBannerAd()
                        ++retryNum
                    } else {
                        mBannerAdListener.onError(code, "出现网络问题，详细见log")
                    }
                    e?.printStackTrace()
                }

                override fun onSuccess(result: BannerAdMode?) {
                    val data = result?.data
                    // Only code 1 with non-null data counts as success. Any other code, a null
                    // body or missing data falls through to the retry branch.
                    if (result != null && result.code == 1 && data != null) {
                        UELogger.i("Banner Update AdInfo succeed,Next ${data.platform}")
                        block(data.platform, data.ad_id)
                    } else {
                        UELogger.e(
                            "Banner Update AdInfo failed: ${result?.code } msg:${result?.msg}"
                        )
                        if (retryNum < retryFrequency) {
                            UELogger.w(
                                "Server Exception: ${result?.code} msg:${result?.msg} " +
                                        "Start retry Num-$retryNum"
                            )
                            showBannerAd()
                            ++retryNum
                        } else {
                            // Passes the server's own code and message, both null when the body
                            // itself was null.
                            mBannerAdListener.onError(result?.code, result?.msg)
                        }
                    }
                }
            })
    }


}
