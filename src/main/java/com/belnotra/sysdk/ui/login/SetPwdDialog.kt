/*
 * Sets a new password after mobile verification, using the mobile and code carried in SetPwdEntity
 * from the previous step. On success it updates the stored password of each locally saved account
 * with that mobile, then returns to the login dialog.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 找回密码后设置新密码
 */
class SetPwdDialog : BaseDialog() {

    /**
     * Read lazily from arguments on first use in setPwd, so the dialog must be created through
     * newInstance.
     */
    private val setPwdEntity by lazy { arguments.getSerializable("setPwdEntity") as SetPwdEntity }

    companion object {
        fun newInstance(setPwdEntity: SetPwdEntity) = SetPwdDialog().apply {
            arguments = Bundle().apply { putSerializable("setPwdEntity", setPwdEntity) }
        }
    }

    override fun getLayoutName() = "mw_set_pwd"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { setPwd() }
    }

    override fun initData() {
    }

    private fun setPwd() {
        val pwd = (findView("mw_et_pwd") as EditText).text.toString().trim()
        // When checkPwdLegal returns false, nothing is sent.
        if (pwd.checkPwdLegal(mActivity)) {
            val mobile = setPwdEntity.mobile
            val code = setPwdEntity.code
            // Sign order: mobile, code, password, appid, then CLIENT_KEY.
            val sign = "mobile=$mobile&code=$code&password=$pwd&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
            // The success block runs even when data is null. Example: with three saved accounts,
            // two of them using this mobile, only those two get the new password.
            request(RetrofitClient.api.setPwd(mobile, code, pwd, MD5Util.md5(sign)), true, true, successNoDataBlock = {
                // 本机保存的该手机号账号同步新密码
                val dbHelper = UserInfoDao(mActivity)
                dbHelper.getUserInfoList().filter { it.mobile == mobile }.forEach { dbHelper.updatePwd(it.userid, pwd) }
                dbHelper.closeDataBase()
                showToast("密码设置成功")
                dismissAllowingStateLoss()
                DialogUtils.showLoginDialog(mActivity)
            })
        }
    }
}
