/*
 * Dialog helpers for the login flows: requesting an SMS code with its signed form, checking that
 * the mobile and code fields are filled, and finishing a login by recording the user in memory and
 * in the database.
 */
package com.belnotra.sysdk.ext

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 发送验证码，成功后开始倒计时
 */
fun BaseDialog.sendCode(mobile: String, type: Int, tvGetCode: CountDownTimerTextView) {
    if (mobile.isEmpty()) {
        showToast("请输入手机号")
        return
    }
    // The sign is the MD5 of the query-style string followed directly by CLIENT_KEY with no
    // separator. For example, mobile 13800000000 and type 1 give
    // "mobile=13800000000&type=1&appid=" plus APP_ID, and then the key.
    val sign = MD5Util.md5("mobile=$mobile&type=$type&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}")
    request(RetrofitClient.api.sendCode(mobile, type, sign), true, true, successNoDataBlock = {
        tvGetCode.startCountDown()
    })
}

/**
 * 手机号和验证码都已填写，否则提示
 */
fun BaseDialog.checkMobileCode(mobile: String, code: String): Boolean {
    // The else branch returns true from the function before showToast runs, so a toast appears
    // only when a field is empty, and the mobile field is checked first.
    showToast(if (mobile.isEmpty()) "请输入手机号" else if (code.isEmpty()) "请输入验证码" else return true)
    return false
}

/**
 * 登录成功：保存账号密码，显示登录成功弹窗
 */
fun BaseDialog.loginDone(userInfo: UserInfo, pwd: String) {
    UserHelper.loginSuccess(userInfo)
    val dbHelper = UserInfoDao(mActivity)
    dbHelper.insert(UserInfoDaoEntity(userInfo).apply { this.pwd = pwd })
    // Closed right after the single insert; the in-memory user was already set before the database
    // was touched.
    dbHelper.closeDataBase()
    dismissAllowingStateLoss()
    DialogUtils.showLoginSuccessDialog(mActivity)
}
