package com.belnotra.sysdk.ui.login

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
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
        setClickListener("mw_tv_get_code") { sendCode() }
        setClickListener("mw_tv_login") { login() }
        setClickListener("mw_tv_to_login") { onBackPressed() }
    }

    override fun initData() {
    }

    private fun sendCode() {
        val mobile = mEtMobile.text.toString().trim()
        if (mobile.isEmpty()) {
            showToast("请输入手机号")
            return
        }
        val sign = MD5Util.md5("mobile=$mobile&type=2&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.sendCode(mobile, 2, sign), isShowLoading = true, isShowError = true, successNoDataBlock = {
            mTvGetCode.startCountDown()
        })
    }

    private fun login() {
        val mobile = mEtMobile.text.toString().trim()
        if (mobile.isEmpty()) {
            showToast("请输入手机号")
            return
        }
        val code = mEtCode.text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入验证码")
            return
        }
        val tmpSign = "mobile=$mobile&code=$code&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&system=1&machine_code=${DeviceConstant.getMathine_code()}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.codeLogin(mobile, code, MD5Util.md5(tmpSign))) {
            UserHelper.loginSuccess(it)
            val dbHelper = UserInfoDao(mActivity)
            // 验证码登录没有密码，保存为空（自动登录时用token）
            dbHelper.insert(UserInfoDaoEntity(it).apply { this.pwd = "" })
            dbHelper.closeDataBase()
            dismissAllowingStateLoss()
            DialogUtils.showLoginSuccessDialog(mActivity)
        }
    }

    override fun onBackPressed() {
        DialogUtils.showLoginDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        mTvGetCode.release()
        super.onDestroyView()
    }
}
