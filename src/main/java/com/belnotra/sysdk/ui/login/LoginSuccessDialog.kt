/*
 * Welcomes the current user and, after 1500 ms, closes and opens the alt-account list; the back
 * key cannot close it.
 */
package com.belnotra.sysdk.ui.login

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 登录成功欢迎语，1.5秒后进入小号列表
 */
class LoginSuccessDialog : BaseDialog() {

    private val mHandler = Handler(Looper.getMainLooper())

    override fun getLayoutName() = "mw_login_success"

    override fun getCancelAble() = false

    override fun initView() {
        findView<TextView>("mw_tv_welcome").text = "欢迎回来，${UserHelper.getUserInfo()?.username}"
    }

    override fun initListener() {
    }

    override fun initData() {
        mHandler.postDelayed({
            dismissAllowingStateLoss()
            DialogUtils.showSmallUsernameDialog(mActivity)
        }, 1500)
    }

    override fun onDestroyView() {
        // Passing null removes every pending callback on this handler, so the delayed switch
        // cannot run after the view is destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
