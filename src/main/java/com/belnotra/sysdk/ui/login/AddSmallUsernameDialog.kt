/*
 * Adds an alt account from the nickname field and hands the list the server returns to
 * addSmallUsernameSuccess before closing.
 */
package com.belnotra.sysdk.ui.login

import android.widget.EditText
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.MD5Util

/**
 * 添加小号，成功后回调全部小号
 */
class AddSmallUsernameDialog : BaseDialog() {

    /**
     * Defaults to a no-op, so the caller sets it before showing the dialog in order to receive the
     * list.
     */
    var addSmallUsernameSuccess: (List<SmallUsername>) -> Unit = {}

    override fun getLayoutName() = "mw_add_small_username"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { addSmallUsername() }
    }

    override fun initData() {
    }

    private fun addSmallUsername() {
        val nickName = findView<EditText>("mw_et_nick_name").text.toString().trim()
        // Whitespace-only input also stops here, because trim runs first.
        if (nickName.isEmpty()) {
            showToast("请输入小号名称")
            return
        }
        // The sign text joins uid, token, nick_name and appid in that order, followed directly by
        // CLIENT_KEY; its MD5 is sent with the request.
        val sign = "uid=${UserHelper.getUserInfo()?.uid}&token=${UserHelper.getUserInfo()?.token}&nick_name=$nickName&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        request(RetrofitClient.api.addSmallUsername(nickName, MD5Util.md5(sign))) {
            addSmallUsernameSuccess(it)
            dismissAllowingStateLoss()
        }
    }
}
