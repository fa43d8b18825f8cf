/*
 * The answer object a UEDownloadConfirmListener calls to confirm or cancel.
 */
package com.brabevel.yesdk.listener

interface UEConfirmCallBack {
    fun onConfirm()

    fun onCancel()
}
