/*
 * Immutable ad placement settings built through a fluent Builder. Each setter stores one value and
 * returns the same builder, so calls chain. build() copies the current values into a new
 * AdPlacement. Values never set keep the builder defaults, and no setter checks its input.
 */
package com.brabevel.yesdk.business

import com.brabevel.yesdk.ad.YOUEAdConstants

data class AdPlacement(
    val adID: String,//广告位ID
    val userID: String,//平台用户ID 方便用于对服务器验证
    val customData: String,//自定义参数 大多用于服务器验证和透传
    val orientation: Int,//屏幕方向 1 竖屏  2横屏
    val width: Float,//广告宽 单位 dp
    val height: Float,//广告高 单位 dp
    val scenes: YOUEAdConstants.RitScenes, //缺省场景
    val msg: String,//缺省描述
    val minVideoDuration: Int,//视频下载的最小门槛，低于此值不下载视频。默认5s
    val maxVideoDuration: Int,//最大视频时长，超过此值的不下载视频。默认61s
    val AdCount: Int,//广告数量
    val canPause: Boolean,//是否允许打断视频播放
    val isCarousel: Boolean,//混合类型时是否是轮播，否则是补充
    val vertical: Boolean //是否是竖向广告，为false的时候要传入width和height具体的尺寸。
) {
    /**
     * The builder is mutable and reusable. Each build() call takes a snapshot of the current
     * fields, so setter calls made later do not change placements already built.
     */
    class Builder {
        private var isCarousel: Boolean = false
        private var adId = ""
        private var customUserId: String = ""
        private var customData: String = ""
        /**
         * Both dimensions default to 500f when setExpressViewAcceptedSize is never called. Per the
         * property comments, they matter when vertical is false.
         */
        private var width: Float = 500f
        private var height: Float = 500f
        /**
         * Defaults to 1, portrait per the property comment. setOrientation accepts any Int, not
         * only 1 or 2.
         */
        private var orientation: Int = 1
        /**
         * scenes and msg default to CUSTOMIZE_SCENES and "Custom". setScenes always replaces both
         * together.
         */
        private var scenes =  YOUEAdConstants.RitScenes.CUSTOMIZE_SCENES
        private var msg = "Custom"
        /**
         * The defaults of 5 and 61 match the property comments. Nothing enforces min <= max.
         */
        private var minVideoDuration: Int = 5
        private var maxVideoDuration: Int = 61
        private var mCount: Int = 1
        private var canPause : Boolean = true
        private var isVertical : Boolean = true

        fun setAdId(id: String): Builder {
            this.adId = id
            return this
        }

        /**
         * 是否是轮播
         */
         fun isCarousel(carousel: Boolean): Builder {
            this.isCarousel = carousel
            return this
        }

        fun setUserID(id: String): Builder {
            this.customUserId = id
            return this
        }

        fun setCustomData(data: String): Builder {
            this.customData = data
            return this
        }

        fun setExpressViewAcceptedSize(width: Float, height: Float): Builder {
            this.width = width
            this.height = height
            return this
        }

        fun setOrientation(orientation: Int): Builder {
            this.orientation = orientation
            return this
        }

        fun setScenes(scenes: YOUEAdConstants.RitScenes, msg: String): Builder {
            this.scenes = scenes
            this.msg = msg
            return this
        }


        /**
         * 定制广告 自定义参数
         */
        fun setMinVideoDuration(min: Int): Builder {
            this.minVideoDuration = min
            return this
        }

        fun setMaxVideoDuration(max: Int): Builder {
            this.maxVideoDuration = max
            return this
        }

        fun setAdCount(count: Int): Builder {
            this.mCount = count
            return this
        }

        fun setCanInterruptVideoPlay(pause: Boolean): Builder {
            this.canPause = pause
            return this
        }

        fun isVertical(vertical: Boolean): Builder {
            this.isVertical = vertical
            return this
        }

        fun build(): AdPlacement {
            // Arguments go by position in constructor order: customUserId fills userID, mCount
            // fills AdCount and isVertical fills vertical. Neighbouring parameters share types
            // (two Floats, two Ints, three Booleans), so a swap would still compile but mix up the
            // values.
            return AdPlacement(adId, customUserId, customData, orientation, width, height, scenes, msg,
                minVideoDuration,maxVideoDuration, mCount, canPause, isCarousel, isVertical)
        }
    }
}
