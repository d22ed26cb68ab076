/*
 * Shows the rebate description, fetched from the server and rendered as HTML, under a fixed title.
 * Back reopens the floating home dialog.
 */
package com.belnotra.sysdk.ui.user

import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 返利说明（HTML）
 */
class FanLiDialog : BaseDialog() {
    override fun getLayoutName(): String = "mw_rich_text"

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "返利"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
    }

    override fun initData() {
        // The response string is passed straight to Html.fromHtml and shown in the content view.
        request(RetrofitClient.api.rebateContent) {
            findView<TextView>("mw_tv_content").text = Html.fromHtml(it)
        }
    }

    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
