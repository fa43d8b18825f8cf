/*
 * Sends log messages to android.util.Log with one fixed TAG, and is called statically through the
 * companion object.
 */
package com.brabevel.yesdk.utils

import android.util.Log

/**
 * 日志工具类
 */
class UELogger {
    companion object {
        private const val TAG = "UEAd: "


        fun i(msg: String) {
            Log.i(TAG, msg)
        }


        /**
         * A null throwable falls back to the call that takes only a message, so callers may pass
         * null.
         */
        fun e(msg: String, e: Throwable?) {
            if (e != null) {
                Log.e(TAG, msg, e)
            } else {
                Log.e(TAG, msg)
            }
        }


        fun w(msg: String, e: Throwable?) {
            if (e != null) {
                Log.w(TAG, msg, e)
            } else {
                Log.w(TAG, msg)
            }
        }

        fun e(msg: String) {
            Log.e(TAG, msg)
        }

        /**
         * 警告
         */
        fun w(msg: String) {
            Log.w(TAG, msg)
        }

    }
}
