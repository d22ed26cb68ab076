/*
 * Screen width and height in pixels, plus dp-to-pixel conversion, all taken from the context's
 * display metrics.
 */
package com.belnotra.sysdk.utils

import android.content.Context

object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun dp2px(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Int) = dp2px(context, dp.toFloat())
}
