/*
 * Validates a password and shows a toast for the first rule that fails.
 */
package com.belnotra.sysdk.ext

import android.content.Context
import com.belnotra.sysdk.utils.ToastUtils

/**
 * 密码为6-20位字母、数字或下划线，不合法时提示并返回false
 */
fun String.checkPwdLegal(context: Context): Boolean {
    val msg = when {
        isEmpty() -> "请输入密码"
        length < 6 || length > 20 -> "密码长度为6-20位"
        // Rules run in order, so "abc 1" fails on length before the character check, while "abc
        // 123" fails on the space.
        !matches(Regex("[A-Za-z0-9_]+")) -> "密码只能包含字母、数字或下划线"
        else -> return true
    }
    ToastUtils.showToast(context, msg)
    return false
}
