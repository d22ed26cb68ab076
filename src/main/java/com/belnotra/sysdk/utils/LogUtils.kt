/*
 * Debug logging entry point that forwards to Logger.d, so it only logs when Config.LOG_ENABLE is
 * true.
 */
package com.belnotra.sysdk.utils

object LogUtils {

    @JvmStatic
    fun d(msg: String) = Logger.d(msg)
}
