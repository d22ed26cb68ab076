/*
 * Writes info logs with a caller-given tag and debug logs with a fixed tag. Both are written only
 * when Config.LOG_ENABLE is true.
 */
package com.belnotra.sysdk.utils

import android.util.Log
import com.belnotra.sysdk.common.Config

object Logger {
    private const val TAG = "BelnoTraSDK"

    @JvmStatic
    fun i(tag: String, msg: String?) {
        // A null message is logged as the text "null".
        if (Config.LOG_ENABLE) Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun d(msg: String) {
        if (Config.LOG_ENABLE) Log.d(TAG, msg)
    }
}
