/*
 * Shows the given message as a long-duration Android toast through one statically callable
 * function.
 */
package com.belnotra.sysdk.utils

import android.content.Context
import android.widget.Toast

import kotlin.jvm.JvmStatic

object ToastUtils {

    @JvmStatic
    fun showToast(context: Context, msg: CharSequence) =
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}
