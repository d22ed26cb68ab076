/*
 * Logs in with a mobile number and an SMS code, requested with type 2 through sendCode. Both the
 * back key and the to-login link go through onBackPressed, which reopens the login dialog before
 * closing this one. The countdown view is released in onDestroyView.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.checkMobileCode
import com.belnotra.sysdk.ext.loginDone
import com.belnotra.sysdk.ext.sendCode
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 手机验证码登录
 */
class VerifyCodeLoginDialog : BaseDialog() {

    private val mEtMobile by lazy { findView("mw_et_mobile") as EditText }
    private val mEtCode by lazy { findView("mw_et_code") as EditText }
    private val mTvGetCode by lazy { findView("mw_tv_get_code") as CountDownTimerTextView }

    override fun getLayoutName() = "mw_verify_code_login"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_tv_get_code") { sendCode(mEtMobile.text.toString().trim(), 2, mTvGetCode) }
        setClickListener("mw_tv_login") { login() }
        // Routing the link through onBackPressed makes it behave exactly like the back key.
        setClickListener("mw_tv_to_login") { onBackPressed() }
    }

    override fun initData() {
    }

    private fun login() {
        val mobile = mEtMobile.text.toString().trim()
        val code = mEtCode.text.toString().trim()
        if (!checkMobileCode(mobile, code)) return
        // After mobile and code, the sign has the same tail as auto-login: appid, channel, system,
        // machine code, then CLIENT_KEY.
        val tmpSign = "mobile=$mobile&code=$code&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&system=${SdkConstants.SYSTEM}&machine_code=${DeviceConstant.getMathine_code()}${SdkConstants.CLIENT_KEY}"
        // 验证码登录没有密码，保存为空（自动登录时用token）
        request(RetrofitClient.api.codeLogin(mobile, code, MD5Util.md5(tmpSign))) { loginDone(it, "") }
    }

    override fun onBackPressed() {
        // The login dialog opens before super dismisses this one.
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        // Runs before super so the countdown view can still be found.
        mTvGetCode.release()
        super.onDestroyView()
    }
}
