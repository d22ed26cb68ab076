/*
 * Returns the device's ANDROID_ID as its identifier, or an empty string when the system returns
 * null.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.provider.Settings

object AppTool {

    /**
     * 设备标识：ANDROID_ID
     */
    @JvmStatic
    fun getImei(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
