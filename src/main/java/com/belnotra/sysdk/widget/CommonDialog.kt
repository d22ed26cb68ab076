/*
 * Builds a one-button prompt from fragment arguments. newInstance packs the title, the HTML
 * message, the confirm text and two flags into a Bundle, and initView reads them back once the
 * layout exists. A confirm tap calls the listener from setConfirmListener with the tapped TextView
 * and this dialog, so the caller decides whether to dismiss. The mw_tv_kf button calls
 * DialogUtils.showKfDialog unless showServiceBtn was false.
 */
package com.belnotra.sysdk.widget

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 通用提示框：标题、HTML内容、确认按钮，可带客服按钮
 */
class CommonDialog : BaseDialog() {

    /**
     * Starts as a no-op, so a confirm tap before setConfirmListener is called does nothing here.
     */
    private var confirmListener: (TextView, CommonDialog) -> Unit = { _, _ -> }

    companion object {
        fun newInstance(
            title: String,
            msg: String,
            showServiceBtn: Boolean = true,
            cancelable: Boolean = true,
            confirmText: String = "确定"
        ) = CommonDialog().apply {
            // These keys must match those read in getCancelAble and initView; a misspelt key reads
            // back as null or false.
            arguments = Bundle().apply {
                putString("title", title)
                putString("msg", msg)
                putBoolean("showServiceBtn", showServiceBtn)
                putBoolean("cancelable", cancelable)
                putString("confirmText", confirmText)
            }
        }
    }

    fun setConfirmListener(listener: (TextView, CommonDialog) -> Unit) {
        confirmListener = listener
    }

    override fun getLayoutName() = "mw_dialog_common"

    /**
     * Taken from arguments rather than a field, so the flag is still there if the fragment is
     * recreated from its arguments.
     */
    override fun getCancelAble() = arguments.getBoolean("cancelable")

    override fun initView() {
        findView<TextView>("mw_tv_title").text = arguments.getString("title")
        // msg is parsed as HTML, so markup such as line breaks or colours in it is rendered, not
        // shown as text.
        findView<TextView>("mw_tv_msg").text = Html.fromHtml(arguments.getString("msg"))
        findView<TextView>("mw_tv_confirm").text = arguments.getString("confirmText")
        // The kf button is still wired in initListener, but a gone view cannot be tapped.
        if (!arguments.getBoolean("showServiceBtn")) {
            findView<TextView>("mw_tv_kf").gone()
        }
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { confirmListener(it as TextView, this) }
        setClickListener("mw_tv_kf") { DialogUtils.showKfDialog(mActivity) }
    }

    override fun initData() {
    }
}
