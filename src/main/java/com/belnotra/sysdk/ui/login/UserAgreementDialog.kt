/*
 * Fetches the user agreement from the API and renders its HTML into a 300dp-tall dialog with a
 * custom style; initListener sets the title and wires the back button.
 */
package com.belnotra.sysdk.ui.login

import android.text.Html
import android.widget.TextView

import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.ScreenUtils

class UserAgreementDialog : BaseDialog() {
    private val styleName = "mw_style_dialog_custom"
    override fun getLayoutName(): String {
        return "mw_rich_text"
    }

    override fun getStyleName(): String {
        return styleName
    }

    override fun getDialogHeight(): Int {
        return ScreenUtils.dp2px(mActivity, 300f)
    }

    override fun initView() {
    }

    override fun initData() {
        // The content view is looked up only after the response arrives, and a null body throws at
        // the forced unwrap.
        request(RetrofitClient.api.userAgreement, success = {
            val tvContent = findView("mw_tv_content") as TextView
            tvContent.text = Html.fromHtml(it!!)
        })
    }

    override fun initListener() {
        val tvTitle: TextView = findView("mw_tv_title")
        tvTitle.text = "用户协议"
        setClickListener("mw_iv_back") {
            onBackPressed()
        }
    }

}
