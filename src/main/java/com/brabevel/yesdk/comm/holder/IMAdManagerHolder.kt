/*
 * Accepts an id through init, passes it to doInit only when it is non-blank, and exposes the
 * private flag as sInit.
 */
package com.brabevel.yesdk.comm.holder

import android.content.Context

object IMAdManagerHolder {


    private var _sInit: Boolean = false

    fun init(context: Context, id: String?) {
        if (!id.isNullOrBlank()) {
            doInit(context, id)
        }
    }

    private fun doInit(context: Context, id: String) {
    }


    val sInit: Boolean
        get() = _sInit
}
