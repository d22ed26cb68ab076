/*
 * Checks how BaseDialog sizes real dialogs: a window takes its layout's width in dp, a dialog that
 * gives its own height keeps it, and content is not clipped. window() returns the decor view after
 * idling, so the sizes read are laid out.
 */
package com.belnotra.sysdk.ui.base

import android.view.View
import com.belnotra.sysdk.SdkTestSupport
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.ui.login.ForgetPwdDialog
import com.belnotra.sysdk.ui.pay.PayDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ScreenUtils
import com.belnotra.sysdk.widget.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BaseDialogTest : SdkTestSupport() {

    private fun BaseDialog.window() = dialog.window!!.decorView.also { idle() }

    @Test
    fun dialogsOpenAtTheirLayoutWidthWithNothingCut() {
        initSdk()
        DialogUtils.showForgetPwdDialog(activity)
        val forget = shown<ForgetPwdDialog>()
        // 300 dp converted to pixels at the test display's density.
        assertEquals(ScreenUtils.dp2px(activity, 300), forget.window().width)
        assertTrue(forget.findView<View>("mw_et_code").width > 0)

        // a set height stays
        DialogUtils.showPayDialog(activity, PayParams())
        val pay = shown<PayDialog>()
        // PayDialog supplies its own height through getDialogHeight, and the window must keep
        // exactly that height along with the 320 dp width.
        assertEquals(ScreenUtils.dp2px(activity, 320) to pay.getDialogHeight(), pay.window().let { it.width to it.height })
        assertTrue(pay.findView<View>("mw_fl_webView").width > 0)

        DialogUtils.showCommonDialog(activity, "切换账号", "确定要切换账号吗？")
        val confirm = shown<CommonDialog>().also { it.window() }.findView<View>("mw_tv_confirm")
        // The confirm button must end inside its parent, showing that the message did not push it
        // out of view.
        assertTrue(confirm.bottom <= (confirm.parent as View).height)
    }
}
