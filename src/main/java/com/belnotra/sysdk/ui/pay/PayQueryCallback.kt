/*
 * Handles a successful payment query by notifying the registered pay callback and finishing the
 * payment activity.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.entity.BaseResp

/**
 * 支付查询成功（已支付）：通知游戏并关闭支付页
 */
class PayQueryCallback(private val activity: PayDialogActivity) : (BaseResp<Any>) -> Unit {

    override fun invoke(resp: BaseResp<Any>) {
        // When payCallback is null, no notification is sent, but the activity still finishes.
        CallbackManager.getInstance().payCallback?.onPaySuccess()
        activity.finish()
    }
}
