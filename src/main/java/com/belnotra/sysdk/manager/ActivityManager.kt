/*
 * Tracks SDK activities in a list. add allows duplicates, and remove drops one matching entry.
 */
package com.belnotra.sysdk.manager

import android.app.Activity

/**
 * SDK自己打开的Activity，游戏销毁时一并关闭
 */
object ActivityManager {
    private val activities = arrayListOf<Activity>()

    @JvmStatic
    fun addActivity(activity: Activity) = activities.add(activity)

    @JvmStatic
    fun removeActivity(activity: Activity) = activities.remove(activity)

    @JvmStatic
    fun finishAll() {
        // The loop iterates over a copy, so a removeActivity call made while it runs can't disturb
        // it.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }
}
