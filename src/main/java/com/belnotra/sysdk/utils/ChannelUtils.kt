/*
 * Both getters go through getMetaData. It loads the app's own ApplicationInfo with GET_META_DATA
 * and reads the value stored under the given key.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * 游戏包在manifest的meta-data中带上渠道与扩展参数，没有时为空
 */
object ChannelUtils {
    private const val CHANNEL = "BELNOTRA_CHANNEL"
    private const val EXT = "BELNOTRA_EXT"

    @JvmStatic
    fun getChannel(context: Context) = getMetaData(context, CHANNEL)

    @JvmStatic
    fun getExt(context: Context) = getMetaData(context, EXT)

    private fun getMetaData(context: Context, key: String): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString() ?: ""
}
