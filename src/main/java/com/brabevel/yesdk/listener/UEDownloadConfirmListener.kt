/*
 * The Activity argument may be null, so check it before showing any UI.
 */
package com.brabevel.yesdk.listener

import android.app.Activity

/**
 * 广点通下载前的确认，用 callBack 确认或取消下载
 */
interface UEDownloadConfirmListener {
    fun onDownloadConfirm(context: Activity?, callBack: UEConfirmCallBack)
}
