/*
 * Click listener for any View that drops repeat clicks arriving within a set interval.
 */
package com.belnotra.sysdk.ext

import android.view.View

/**
 * 点击事件，time毫秒内的再次点击不响应
 */
fun <T : View> T.clickListener(time: Long = 800, block: (T) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        // Each clickListener call keeps its own timestamp, and ignored clicks don't move it. With
        // the 800 ms default, clicks 300 ms and 700 ms after a handled one are dropped, and a
        // click at 900 ms runs.
        if (now - lastClickTime >= time) {
            lastClickTime = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
