/*
 * Feed ad callbacks for clicks, impressions and rendering, where a successful render reports its
 * width and height as floats.
 */
package com.brabevel.yesdk.listener

import android.view.View

interface StreamAdInteractionListener {
    fun onAdClicked(view: View?, type: Int)
    fun onAdShow(view: View?, type: Int)
    fun onRenderFailed(view: View?, msg: String?, code: Int)
    fun onRenderSuccess(view: View?, width: Float, height: Float)
}
