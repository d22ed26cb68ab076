/*
 * Shows the duration and recharge limit notes from the cached init response, rendered as HTML. The
 * confirm button closes the dialog.
 */
package com.belnotra.sysdk.ui.real_name

import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 防沉迷说明：时长限制和充值限制
 */
class AntiAddictionNoticeDialog : BaseDialog() {

    companion object {
        fun newInstance() = AntiAddictionNoticeDialog()
    }

    override fun getLayoutName() = "mw_anti_addiction_notice"

    override fun initView() {
        // If the init entity or either note is missing, orEmpty turns it into an empty string, so
        // that text view shows nothing instead of failing.
        findView<TextView>("mw_tv_duration_note").text = Html.fromHtml(Config.initEntity?.duration_limit_note.orEmpty())
        findView<TextView>("mw_tv_recharge_note").text = Html.fromHtml(Config.initEntity?.recharge_limit_note.orEmpty())
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { dismissAllowingStateLoss() }
    }

    override fun initData() {
    }
}
