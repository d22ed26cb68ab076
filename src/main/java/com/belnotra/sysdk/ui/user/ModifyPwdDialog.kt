/*
 * Changes the password using the old one. Confirm rejects an empty old password, checks the new
 * one with checkPwdLegal, and submits both with an MD5 signature over uid, token, the old and new
 * passwords, and appid. The local database entry for the uid is updated only inside the success
 * block, which then shows a toast and navigates back.
 */
package com.belnotra.sysdk.ui.user

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 用原密码修改密码，关闭时回到账号中心
 */
class ModifyPwdDialog : BaseDialog() {

    override fun getLayoutName() = "mw_modify_pwd"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_confirm") { modifyPwd() }
    }

    override fun initData() {
    }

    private fun modifyPwd() {
        val oldPwd = (findView("mw_et_old_pwd") as EditText).text.toString().trim()
        // The old password is only checked for being empty. Whether it is correct is not checked
        // in this dialog.
        if (oldPwd.isEmpty()) {
            showToast("请输入原密码")
            return
        }
        val pwd = (findView("mw_et_pwd") as EditText).text.toString().trim()
        if (pwd.checkPwdLegal(mActivity)) {
            val user = UserHelper.getUserInfo()
            // With no logged-in user, the uid and token slots contain the text "null", while the
            // updatePwd call below receives a null uid.
            val sign = "uid=${user?.uid}&token=${user?.token}&old_password=$oldPwd&password=$pwd&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
            request(RetrofitClient.api.modifyPwd(oldPwd, pwd, MD5Util.md5(sign)), true, true, successNoDataBlock = {
                val dbHelper = UserInfoDao(mActivity)
                dbHelper.updatePwd(user?.uid, pwd)
                dbHelper.closeDataBase()
                showToast("密码修改成功")
                onBackPressed()
            })
        }
    }

    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }
}
