/*
 * Shows the payment center page in a WebView created in initData, with SdkRepositoryInterface
 * exposed to page scripts. The URL carries the app id, the user's uid and token, and order details
 * from PayParams, plus a sign over the same values. The dialog height depends on SCREEN_TYPE.
 */
package com.belnotra.sysdk.ui.pay

import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ext.initSetting
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.MD5Util

/**
 * H5支付：在WebView中打开支付中心页面
 */
class PayDialog : BaseDialog() {

    /**
     * Lazy, so findView first runs in initData, after the view exists.
     */
    private val flWebView: FrameLayout by lazy { findView("mw_fl_webView") }
    /**
     * The cast fails when arguments lack payParams, so create this dialog through newInstance.
     */
    private val payParams: PayParams by lazy { arguments?.getSerializable("payParams") as PayParams }

    companion object {
        fun newInstance(payParams: PayParams): PayDialog {
            val payDialog = PayDialog()
            val bundle = Bundle()
            bundle.putSerializable("payParams", payParams)
            payDialog.arguments = bundle
            return payDialog
        }
    }

    override fun getLayoutName() = "mw_pay_h5"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_close") {
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
        val webView = WebView(mActivity)
        webView.initSetting()
        // Scripts on the loaded page reach this object as the global named Android.
        webView.addJavascriptInterface(SdkRepositoryInterface.getInstance(), "Android")
        webView.loadUrl(getPayUrl())
        // Index 0 places the WebView beneath any other children of the container.
        flWebView.addView(webView, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * 支付中心地址，sign为各参数按顺序拼接加CLIENT_KEY的MD5
     */
    private fun getPayUrl(): String {
        // linkedMapOf keeps insertion order, and both the sign text and the query follow it, so
        // reordering entries changes the sign.
        val params = linkedMapOf(
            "appid" to SdkConstants.APP_ID,
            "uid" to UserHelper.getUserInfo()?.uid,
            "token" to UserHelper.getUserInfo()?.token,
            "amount" to "${payParams.origPrice}",
            "productID" to payParams.productID,
            "productNAME" to payParams.productNAME,
            "roleID" to payParams.roleID,
            "roleNAME" to payParams.roleNAME,
            "serverID" to payParams.serverID,
            "serverNAME" to payParams.serverNAME,
            "extension" to payParams.extension
        )
        // Example with entries appid=A and uid=B: the sign is the MD5 of "appid=A&uid=B" followed
        // by CLIENT_KEY. Values are joined raw here, while appendQueryParameter below URL-encodes
        // them.
        val sign = MD5Util.md5(params.entries.joinToString("&") { "${it.key}=${it.value}" } + SdkConstants.CLIENT_KEY)
        val builder = Uri.parse(SdkConstants.PAY_CENTER_URL).buildUpon()
        params.forEach { builder.appendQueryParameter(it.key, it.value) }
        return builder.appendQueryParameter("sign", sign).build().toString()
    }

    override fun getDialogHeight(): Int {
        // SCREEN_TYPE 1 uses 85% of getScreenWith, otherwise 55% of getScreenHeight; for example,
        // 1080 gives 918 and 2400 gives 1320.
        return if (SdkConstants.SCREEN_TYPE == 1) (SdkConstants.getScreenWith() * 0.85f).toInt() else (SdkConstants.getScreenHeight() * 0.55f).toInt()
    }
}
