/*
 * Turns the server error from a pay query into an onPayFail call that carries its message. Nothing
 * happens when no pay callback is registered.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.http.exception.ApiException

/**
 * 支付查询的错误回调（未支付时服务器返回错误码）：通知游戏支付失败
 */
object PayQueryError : (ApiException) -> Unit {

    override fun invoke(it: ApiException) {
        CallbackManager.getInstance().payCallback?.onPayFail(it.msg)
    }
}
