/*
 * Registers with a username and password, and logs in through loginDone with the typed password.
 * It is opened from the mobile registration dialog and its back arrow returns there.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.loginDone
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

class UsernameRegisterDialog : BaseDialog() {

    private val mEtUsername by lazy { findView("mw_et_username") as EditText }
    private val mEtPwd by lazy { findView("mw_et_pwd") as EditText }

    override fun getLayoutName() = "mw_username_register"

    override fun initView() {
    }

    override fun initListener() {
        // The back arrow reopens mobile registration before closing this dialog.
        setClickListener("mw_iv_back") {
            DialogUtils.showMobileRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_agreement") { DialogUtils.showUserAgreementDialog(mActivity) }
        setClickListener("mw_tv_confirm") { register() }
    }

    override fun initData() {
    }

    private fun register() {
        val username = mEtUsername.text.toString().trim()
        // An empty username stops here, before the password check.
        if (username.isEmpty()) {
            showToast("请输入用户名")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        if (pwd.checkPwdLegal(mActivity)) {
            // Sign order: username, password, appid, channel, then CLIENT_KEY.
            val sign = "username=$username&password=$pwd&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}${SdkConstants.CLIENT_KEY}"
            request(RetrofitClient.api.usernameRegister(username, pwd, MD5Util.md5(sign))) { loginDone(it, pwd) }
        }
    }
}
