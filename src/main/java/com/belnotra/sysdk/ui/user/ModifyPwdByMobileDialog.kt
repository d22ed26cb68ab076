/*
 * Sets a new password using a code sent to the account's bound mobile. The get-code button sends a
 * type 5 code to the stored number. Confirm requires a non-empty code and a password that passes
 * checkPwdLegal, then submits a request signed with MD5. On success the new password is saved for
 * the uid in the local database and the dialog navigates back. The code button's countdown is
 * released with the view.
 */
package com.belnotra.sysdk.ui.user

import android.widget.EditText
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.sendCode
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 用已绑定手机的验证码设置密码，关闭时回到账号中心
 */
class ModifyPwdByMobileDialog : BaseDialog() {

    private val mTvGetCode by lazy { findView("mw_tv_get_code") as CountDownTimerTextView }

    override fun getLayoutName() = "mw_modify_pwd_by_mobile"

    override fun initView() {
        // 隐藏中间4位，如138****5678
        findView<TextView>("mw_tv_mobile").text = UserHelper.getUserInfo()?.mobile?.let { "${it.substring(0, 3)}****${it.substring(7)}" }
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        // If no mobile is stored, orEmpty passes an empty string to sendCode.
        setClickListener("mw_tv_get_code") { sendCode(UserHelper.getUserInfo()?.mobile.orEmpty(), 5, mTvGetCode) }
        setClickListener("mw_tv_confirm") { modifyPwd() }
    }

    override fun initData() {
    }

    private fun modifyPwd() {
        // The code is only checked for being empty here. Any other check on it happens outside
        // this dialog.
        val code = (findView("mw_et_code") as EditText).text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入验证码")
            return
        }
        val pwd = (findView("mw_et_pwd") as EditText).text.toString().trim()
        // checkPwdLegal decides whether the password is acceptable. When it returns false, nothing
        // is submitted.
        if (pwd.checkPwdLegal(mActivity)) {
            val user = UserHelper.getUserInfo()
            // The signed fields are uid, token, code, password and appid in that order, then the
            // client key. The plain password is part of the string that is hashed.
            val sign = "uid=${user?.uid}&token=${user?.token}&code=$code&password=$pwd&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
            request(RetrofitClient.api.modifyPwdByMobile(code, pwd, MD5Util.md5(sign)), true, true, successNoDataBlock = {
                val dbHelper = UserInfoDao(mActivity)
                dbHelper.updatePwd(user?.uid, pwd)
                dbHelper.closeDataBase()
                showToast("密码设置成功")
                onBackPressed()
            })
        }
    }

    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        mTvGetCode.release()
        super.onDestroyView()
    }
}
