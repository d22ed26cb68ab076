/*
 * Shows server-supplied HTML text, passed in through arguments by newInstance, and closes on
 * confirm.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 服务器下发的提示（HTML内容）
 */
class CustomNoticeDialog : BaseDialog() {

    companion object {
        fun newInstance(content: String) = CustomNoticeDialog().apply {
            // The content travels in arguments, so it is kept if the framework recreates the
            // fragment.
            arguments = Bundle().apply { putString("content", content) }
        }
    }

    override fun getLayoutName() = "mw_custom_notice"

    override fun initView() {
        // Html.fromHtml turns the markup into styled text for the TextView.
        findView<TextView>("mw_tv_content").text = Html.fromHtml(arguments.getString("content"))
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { dismissAllowingStateLoss() }
    }

    override fun initData() {
    }
}
