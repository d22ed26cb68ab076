/*
 * Package helpers. One checks whether an app is installed by asking PackageManager for its package
 * info. Others launch an app through its launch intent and open a URL with ACTION_VIEW.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object AppUtils {

    @JvmStatic
    fun checkAppInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun launchApp(context: Context, packageName: String) {
        // An app without a launch intent is skipped without any error.
        context.packageManager.getLaunchIntentForPackage(packageName)?.let { context.startActivity(it) }
    }

    @JvmStatic
    fun toWeb(context: Context, url: String?) {
        // A null or empty URL starts nothing.
        if (url.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    @JvmStatic
    fun isWeixinAvilible(context: Context) = checkAppInstalled(context, "com.tencent.mm")
}
