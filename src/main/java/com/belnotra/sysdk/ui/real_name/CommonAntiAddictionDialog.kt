/*
 * Reusable notice dialog. newInstance stores the title, the HTML message and the cancelable flag
 * in its arguments, and initView and getCancelAble read them back from there. A caller can attach
 * a confirm listener. It defaults to a no-op, so calling setConfirmListener is optional.
 */
package com.belnotra.sysdk.ui.real_name

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 防沉迷提示：标题、HTML内容、知道了按钮
 */
class CommonAntiAddictionDialog : BaseDialog() {

    private var confirmListener: (TextView, CommonAntiAddictionDialog) -> Unit = { _, _ -> }

    companion object {
        fun newInstance(title: String, msg: String, cancelable: Boolean) = CommonAntiAddictionDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("msg", msg)
                putBoolean("cancelable", cancelable)
            }
        }
    }

    fun setConfirmListener(listener: (TextView, CommonAntiAddictionDialog) -> Unit) {
        confirmListener = listener
    }

    override fun getLayoutName() = "mw_anti_addiction"

    /**
     * Whether the dialog can be cancelled comes from the arguments bundle, so a dialog built
     * without newInstance has no flag to read.
     */
    override fun getCancelAble() = arguments.getBoolean("cancelable")

    override fun initView() {
        findView<TextView>("mw_tv_title").text = arguments.getString("title")
        findView<TextView>("mw_tv_msg").text = Html.fromHtml(arguments.getString("msg"))
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") {
            // The dialog is dismissed before the listener runs. The listener therefore receives an
            // already-dismissed dialog together with the clicked confirm TextView.
            dismissAllowingStateLoss()
            confirmListener(it as TextView, this)
        }
    }

    override fun initData() {
    }
}
