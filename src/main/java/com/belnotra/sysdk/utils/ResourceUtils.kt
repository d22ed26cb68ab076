/*
 * Resolves resource ids by name and type through Resources.getIdentifier in the host app's
 * package. This lets SDK code refer to layouts, views, drawables, colors and styles by name.
 */
package com.belnotra.sysdk.utils

import android.content.Context

/**
 * 按名称查找资源ID，SDK的资源随游戏包打包
 */
object ResourceUtils {

    @JvmStatic
    fun getLayoutId(context: Context, name: String) = getId(context, name, "layout")

    @JvmStatic
    fun getViewId(context: Context, name: String) = getId(context, name, "id")

    @JvmStatic
    fun getDrawableId(context: Context, name: String) = getId(context, name, "drawable")

    @JvmStatic
    fun getColorId(context: Context, name: String) = getId(context, name, "color")

    @JvmStatic
    fun getStyleId(context: Context, name: String) = getId(context, name, "style")

    private fun getId(context: Context, name: String, type: String) =
        context.resources.getIdentifier(name, type, context.packageName)
}
