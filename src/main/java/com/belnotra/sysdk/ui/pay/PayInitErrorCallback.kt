/*
 * On a failed payment init, turns the status text into a retry button that shows a loading
 * message, disables itself and calls payInit again.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.http.exception.ApiException

/**
 * 支付初始化接口的异常回调
 */
class PayInitErrorCallback(private val request: PayInitRequest):(ApiException)->Unit {

    override fun invoke(it: ApiException) {
        request.activity.mTvState.isEnabled = true
        request.activity.mTvState.text = "加载失败，点击重新加载"
        request.activity.mTvState.setOnClickListener {
            request.activity.mTvState.text = "加载中,请稍候..."
            request.activity.mTvState.isEnabled = false
            request.activity.payInit()
        }
    }

}
