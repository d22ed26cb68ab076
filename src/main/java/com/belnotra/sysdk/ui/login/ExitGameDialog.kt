/*
 * Confirms quitting the game. Cancel just closes the dialog. Confirm closes it, finishes all
 * activities ActivityManager tracks, and then finishes the host activity.
 */
package com.belnotra.sysdk.ui.login

import com.belnotra.sysdk.manager.ActivityManager
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 退出游戏确认
 */
class ExitGameDialog : BaseDialog() {

    override fun getLayoutName() = "mw_exit_game"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_tv_cancel") { dismissAllowingStateLoss() }
        setClickListener("mw_tv_confirm") {
            dismissAllowingStateLoss()
            ActivityManager.finishAll()
            mActivity.finish()
        }
    }

    override fun initData() {
    }
}
