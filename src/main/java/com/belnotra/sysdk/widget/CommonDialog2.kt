/*
 * A two-button prompt whose texts come from fragment arguments. newInstance stores the title, the
 * HTML message and both button labels, and initView sets them on the views. Each button calls its
 * own listener with the tapped TextView and this dialog. Any closing of the dialog is left to
 * those listeners, and getCancelAble always reports false, unlike CommonDialog, which reads it
 * from arguments.
 */
package com.belnotra.sysdk.widget

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 两个按钮的提示框，不可取消
 */
class CommonDialog2 : BaseDialog() {

    /**
     * Both listeners default to no-ops, so a tap before the matching setter has been called does
     * nothing here.
     */
    private var confirmListener: (TextView, CommonDialog2) -> Unit = { _, _ -> }
    private var cancelListener: (TextView, CommonDialog2) -> Unit = { _, _ -> }

    companion object {
        fun newInstance(title: String, msg: String, cancelText: String, confirmText: String) = CommonDialog2().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("msg", msg)
                putString("cancelText", cancelText)
                putString("confirmText", confirmText)
            }
        }
    }

    fun setConfirmListener(listener: (TextView, CommonDialog2) -> Unit) {
        confirmListener = listener
    }

    fun setCancelListener(listener: (TextView, CommonDialog2) -> Unit) {
        cancelListener = listener
    }

    override fun getLayoutName() = "mw_dialog_common2"

    override fun getCancelAble() = false

    override fun initView() {
        findView<TextView>("mw_tv_title").text = arguments.getString("title")
        // The message is parsed as HTML, the same as in CommonDialog.
        findView<TextView>("mw_tv_msg").text = Html.fromHtml(arguments.getString("msg"))
        findView<TextView>("mw_tv_cancel").text = arguments.getString("cancelText")
        findView<TextView>("mw_tv_confirm").text = arguments.getString("confirmText")
    }

    override fun initListener() {
        setClickListener("mw_tv_cancel") { cancelListener(it as TextView, this) }
        setClickListener("mw_tv_confirm") { confirmListener(it as TextView, this) }
    }

    override fun initData() {
    }
}
