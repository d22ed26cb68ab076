/*
 * Runs when a payment query ends and only writes a debug log line.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.utils.Logger

/**
 * 支付查询结束的回调
 */
object PayQueryComplete : () -> Unit {

    override fun invoke() {
        Logger.d("pay query complete")
    }
}
