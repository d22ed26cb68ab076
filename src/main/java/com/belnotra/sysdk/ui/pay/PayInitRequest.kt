/*
 * Sets up the payment init request with no loading dialog. Success goes to activity.handlePayInit,
 * errors go to PayInitErrorCallback, and the body is the original price with the given sign.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient

/**
 * 支付初始化请求：成功后交给activity.handlePayInit，失败可点击重新加载
 */
class PayInitRequest(val activity: PayDialogActivity, private val sign: String) : (Network.Execute<PayInitEntity>) -> Unit {

    override fun invoke(execute: Network.Execute<PayInitEntity>) = execute.run {
        showDialog = false
        onSuccess { activity.handlePayInit(it) }
        onError(PayInitErrorCallback(this@PayInitRequest))
        request(activity, RetrofitClient.api.payInit(activity.mPayParams.origPrice, sign))
    }
}
