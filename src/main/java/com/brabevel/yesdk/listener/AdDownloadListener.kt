/*
 * Callback that implementers receive when an ad download is reported.
 */
package com.brabevel.yesdk.listener

/**
 * 广告下载监听器
 */
interface AdDownloadListener {
    fun onDownload()
}
