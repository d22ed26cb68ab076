/*
 * Binds a phone number to the current account. The get-code button sends a type 4 verification
 * code to the typed number. Confirm validates the number and code with checkMobileCode and then
 * submits a request signed with MD5. On success the number is written to the in-memory user and to
 * the local user database, and the dialog closes through onBackPressed. The code button's
 * countdown is released when the view is destroyed.
 */
package com.belnotra.sysdk.ui.user

import android.os.Bundle
import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.checkMobileCode
import com.belnotra.sysdk.ext.sendCode
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CountDownTimerTextView

/**
 * 绑定手机。fromType：1悬浮窗首页，2账号中心，关闭时回到该处
 */
class BindMobileDialog : BaseDialog() {

    private val mEtMobile by lazy { findView("mw_et_mobile") as EditText }
    private val mEtCode by lazy { findView("mw_et_code") as EditText }
    private val mTvGetCode by lazy { findView("mw_tv_get_code") as CountDownTimerTextView }

    companion object {
        fun newInstance(fromType: Int, pid: String?) = BindMobileDialog().apply {
            arguments = Bundle().apply {
                putInt("fromType", fromType)
                putString("pid", pid)
            }
        }
    }

    override fun getLayoutName() = "mw_bind_mobile"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        // The number is read at click time, so any edit made after sending applies only to the
        // next send.
        setClickListener("mw_tv_get_code") { sendCode(mEtMobile.text.toString().trim(), 4, mTvGetCode) }
        setClickListener("mw_tv_confirm") { bindMobile() }
    }

    override fun initData() {
    }

    private fun bindMobile() {
        val mobile = mEtMobile.text.toString().trim()
        val code = mEtCode.text.toString().trim()
        // When checkMobileCode returns false, no request is sent.
        if (!checkMobileCode(mobile, code)) return
        val user = UserHelper.getUserInfo()
        // The signed fields are uid, token, mobile, code and appid in that order, with the client
        // key appended. If there is no user, Kotlin templates write the text "null" into the uid
        // and token slots.
        val sign = "uid=${user?.uid}&token=${user?.token}&mobile=$mobile&code=$code&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        // On success, successNoDataBlock updates the cached user, saves the mobile for that uid,
        // closes the database helper and then navigates back.
        request(RetrofitClient.api.bindMobile(mobile, code, MD5Util.md5(sign)), true, true, successNoDataBlock = {
            UserHelper.getUserInfo()?.mobile = mobile
            val dbHelper = UserInfoDao(mActivity)
            dbHelper.updateMobile(user?.uid, mobile)
            dbHelper.closeDataBase()
            showToast("绑定成功")
            onBackPressed()
        })
    }

    override fun onBackPressed() {
        // Any fromType other than 1 or 2, including the 0 that getInt returns for a missing key,
        // reopens nothing and only closes this dialog.
        when (arguments.getInt("fromType")) {
            1 -> DialogUtils.showFloatHomeDialog(mActivity)
            2 -> DialogUtils.showAccountDialog(mActivity)
        }
        super.onBackPressed()
    }

    override fun onDestroyView() {
        // The countdown is released before the base class tears the view down.
        mTvGetCode.release()
        super.onDestroyView()
    }
}
