/*
 * Listener callbacks; onSelected passes a position and a nullable value.
 */
package com.brabevel.yesdk.listener

interface DislikeListener {
    fun onShow()

    fun onSelected(position: Int, value: String?)

    fun onCancel()

    fun onRefuse()
}
