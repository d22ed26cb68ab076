/*
 * Registers an account by mobile, code and password. It also links to username registration,
 * one-key registration, the user agreement and the login dialog. Mobile registration hands the
 * response and the typed password to loginDone. One-key registration generates the password
 * locally and passes it, with the new user, to the dialog that displays the credentials. The
 * countdown view is released in onDestroyView.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.loginDone
import com.belnotra.sysdk.ext.checkMobileCode
import com.belnotra.sysdk.ext.sendCode
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 手机号注册，可转用户名注册或一键注册
 */
class MobileRegisterDialog : BaseDialog() {

    /**
     * These fields are looked up lazily after the view exists and are used from click handlers and
     * onDestroyView.
     */
    private val mEtMobile by lazy { findView("mw_et_mobile") as EditText }
    private val mEtCode by lazy { findView("mw_et_code") as EditText }
    private val mEtPwd by lazy { findView("mw_et_pwd") as EditText }
    private val mTvGetCode by lazy { findView("mw_tv_get_code") as CountDownTimerTextView }

    override fun getLayoutName() = "mw_mobile_register"

    override fun initView() {
    }

    override fun initListener() {
        // Code type 1 is used here for registration.
        setClickListener("mw_tv_get_code") { sendCode(mEtMobile.text.toString().trim(), 1, mTvGetCode) }
        setClickListener("mw_tv_confirm") { register() }
        setClickListener("mw_tv_username_reg") {
            DialogUtils.showUsernameRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_one_key_reg") { oneKeyRegister() }
        setClickListener("mw_tv_agreement") { DialogUtils.showUserAgreementDialog(mActivity) }
        setClickListener("mw_tv_to_login") {
            DialogUtils.showLoginDialog(mActivity)
            dismissAllowingStateLoss()
        }
    }

    override fun initData() {
    }

    private fun register() {
        val mobile = mEtMobile.text.toString().trim()
        val code = mEtCode.text.toString().trim()
        val pwd = mEtPwd.text.toString().trim()
        // Mobile and code are checked before the password, and either failure stops without
        // sending a request.
        if (!checkMobileCode(mobile, code)) return
        if (pwd.checkPwdLegal(mActivity)) {
            // Sign order: mobile, code, password, appid, channel, then CLIENT_KEY.
            val sign = "mobile=$mobile&code=$code&password=$pwd&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}${SdkConstants.CLIENT_KEY}"
            // The typed, trimmed password goes to loginDone together with the response.
            request(RetrofitClient.api.mobileRegister(mobile, code, pwd, MD5Util.md5(sign))) { loginDone(it, pwd) }
        }
    }

    // 密码由客户端随机生成8位字母数字，账号由服务器生成
    private fun oneKeyRegister() {
        // Each of the 8 characters is picked independently from 62 letters and digits, so repeated
        // characters are possible.
        val pwd = (1..8).map { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".random() }.joinToString("")
        // Only the password, appid and channel are signed, followed by CLIENT_KEY.
        val sign = "password=$pwd&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.oneKeyRegister(pwd, MD5Util.md5(sign))) {
            dismissAllowingStateLoss()
            DialogUtils.showOneKeyRegDialog(mActivity, pwd, it)
        }
    }

    override fun onDestroyView() {
        // Runs before super so the countdown view can still be found.
        mTvGetCode.release()
        super.onDestroyView()
    }
}
