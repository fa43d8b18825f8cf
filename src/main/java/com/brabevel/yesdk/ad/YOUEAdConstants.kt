/*
 * Holds the enum that maps SDK reward scenes onto TTAdConstant scenes; CUSTOMIZE_SCENES is the
 * only entry.
 */
package com.brabevel.yesdk.ad

import com.bytedance.sdk.openadsdk.TTAdConstant

object YOUEAdConstants {
    /**
     * 激励视频展示场景，mScenes 为穿山甲对应的场景
     */
    enum class RitScenes(val mScenes: TTAdConstant.RitScenes) {
        CUSTOMIZE_SCENES(TTAdConstant.RitScenes.CUSTOMIZE_SCENES)
    }
}
