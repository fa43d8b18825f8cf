/*
 * Reads and writes ad configuration values in a SecuritySharedPreference file named by
 * CONFIG_NAME, opened in private mode. Each helper opens that store anew on every call, so no
 * instance is kept and callers need no setup step. When a key is absent, reads return null for
 * strings and 0 for ints.
 */
package com.brabevel.yesdk.utils

import android.content.Context

object SpUtils {
    /**
     * Key strings open to callers; only CONFIG_NAME, the name of the store file, is private.
     */
    const val CSJ_ID = "csj_id"
    const val GDT_ID = "gdt_id"
    const val YOUE_ID = "ye_id"
    const val STREAM_P = "stream_last_platform"
    const val CSJ_STREAM_ID = "csj_stream_id"
    const val CSJ_BANNER_ID = "csj_banner_id"
    const val CSJ_SPLASH_ID = "csj_splash_id"
    const val CSJ_INTERSTITIAL_ID = "csj_interstitial_id"
    const val CSJ_REWARD_ID = "csj_rewardVideo_id"
    const val CSJ_FULLSCREEN_VIDEO_ID = "csj_fullScreen_video_id"
    const val CSJ_DRAW_STREAM_ID = "csj_draw_stream_id"
    const val GDT_STREAM_ID = "gdt_stream_id"
    const val GDT_BANNER_ID = "gdt_banner_id"
    const val GDT_SPLASH_ID = "gdt_splash_id"
    const val GDT_INTERSTITIAL_ID = "gdt_interstitial_id"
    const val GDT_REWARD_ID = "gdt_rewardVideo_id"
    const val GDT_FULLSCREEN_VIDEO_ID = "gdt_fullScreen_video_id"
    const val SPLASH_P = "splash_last_platform"
    const val BANNER_P = "banner_last_platform"
    const val INTERSTITIAL_P = "interstitial_last_platform"
    const val INTERSTITIAL_LAST_O = "interstitial_last_orientation"
    const val REWARD_V_P = "rewardVideo_last_platform"
    const val REWARD_V_LAST_O = "rewardVideo_last_orientation"
    const val FULLSCREEN_V_P = "fullScreen_video_last_platform"
    const val FULLSCREEN_V_LAST_O = "fullScreen_video_last_orientation"
    const val DRAW_STREAM_P = "draw_stream_last_platform"
    private const val CONFIG_NAME = "ye_ad_config"

    /**
     * 获取失败会返回null
     * @param key
     * @return
     */
    fun getString(context:Context,key: String, ): String? {
        val sp =
            SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE)
        return sp.getString(key, null)
    }

    fun getInt(context:Context,key: String): Int {
        val sp =
            SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE)
        // An absent key returns 0, so a stored 0 and a missing value look the same to callers.
        return sp.getInt(key, 0)
    }

    fun saveString(context:Context,key: String, value: String?) {
        // Null or blank values return early without touching the store, so saveString(ctx, CSJ_ID,
        // "  ") keeps any earlier id, and this method cannot clear a single key.
        if (value.isNullOrBlank()) {
            return
        }
        val editor = SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE)
            .edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Unlike saveString, every value is written, 0 included.
     */
    fun saveInt(
        context:Context,
        key: String,
        value: Int,
    ) {
        val editor = SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE)
            .edit()
        editor.putInt(key, value)
        editor.apply()
    }




    /**
     * Removes every key in the store, including all values saved by the methods above, in one
     * edit.
     */
    fun clearAll(context:Context) {
        SecuritySharedPreference(context, CONFIG_NAME, Context.MODE_PRIVATE)
            .edit().clear().apply()
    }
}
