/*
 * Configures a Network.Execute to place an order. It parses params back into fields and sends them
 * with the activity's coupon id and the MD5 of the full params. On success it stores the order id
 * and loads the pay URL, and errors go to DoPayErrorCallback.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.DoPayEntity
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.utils.MD5Util

/**
 * 下单请求：params为参数串加CLIENT_KEY，签名即其MD5；成功后加载支付地址
 */
class DoPayRequest(val activity: PayDialogActivity, private val params: String) : (Network.Execute<DoPayEntity>) -> Unit {

    override fun invoke(execute: Network.Execute<DoPayEntity>) = execute.run {
        showErrorToast = false//错误提示由DoPayErrorCallback处理
        onSuccess {
            activity.mOrderId = it.order_id
            activity.loadPayUrl(it.pay_url)
        }
        onError(DoPayErrorCallback(this@DoPayRequest))
        // Example: "a=1&b=2" followed by CLIENT_KEY becomes {a=1, b=2}. Only the first "=" in a
        // pair splits key from value, and a later duplicate key replaces an earlier one.
        val fields = params.removeSuffix(SdkConstants.CLIENT_KEY).split("&")
            .associate { it.substringBefore("=") to it.substringAfter("=") }
        request(activity, RetrofitClient.api.doPay(fields, activity.mCouponId, MD5Util.md5(params)))
    }
}
