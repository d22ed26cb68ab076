/*
 * Recovers a password by mobile: sends a code, checks mobile and code, and on success passes the
 * server's result to the set-password dialog. The countdown view is released in onDestroyView.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.checkMobileCode
import com.belnotra.sysdk.ext.sendCode
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 找回密码：验证手机后去设置新密码
 */
class ForgetPwdDialog : BaseDialog() {

    /**
     * These lazy lookups first run inside click handlers, after the view exists.
     */
    private val mEtMobile by lazy { findView("mw_et_mobile") as EditText }
    private val mEtCode by lazy { findView("mw_et_code") as EditText }
    private val mTvGetCode by lazy { findView("mw_tv_get_code") as CountDownTimerTextView }

    override fun getLayoutName() = "mw_forget_pwd"

    override fun initView() {
    }

    override fun initListener() {
        // Passes code type 3 to sendCode; the other dialogs pass 1 for registration and 2 for code
        // login.
        setClickListener("mw_tv_get_code") { sendCode(mEtMobile.text.toString().trim(), 3, mTvGetCode) }
        setClickListener("mw_tv_confirm") { verify() }
        setClickListener("mw_tv_to_login") {
            DialogUtils.showLoginDialog(mActivity)
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
    }

    private fun verify() {
        val mobile = mEtMobile.text.toString().trim()
        val code = mEtCode.text.toString().trim()
        // A false result aborts without sending any request.
        if (!checkMobileCode(mobile, code)) return
        // Sign order: mobile, code, appid, then CLIENT_KEY.
        val sign = "mobile=$mobile&code=$code&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.forgetPwd(mobile, code, MD5Util.md5(sign))) {
            dismissAllowingStateLoss()
            // This dialog closes first, then SetPwdDialog opens with the response data.
            DialogUtils.showSetPwdDialog(mActivity, it)
        }
    }

    override fun onDestroyView() {
        // Runs before super so the view can still be found; if mTvGetCode was never used, the lazy
        // lookup happens here.
        mTvGetCode.release()
        super.onDestroyView()
    }
}
