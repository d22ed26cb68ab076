/*
 * Shows the support QQ number from Config.initEntity. When newInstance was given true, it also
 * shows the current account name; otherwise it hides that row.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.widget.TextView
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 客服：客服QQ，showRoleInfo时附上当前账号
 */
class KfDialog : BaseDialog() {

    companion object {
        fun newInstance(showRoleInfo: Boolean) = KfDialog().apply {
            arguments = Bundle().apply { putBoolean("showRoleInfo", showRoleInfo) }
        }
    }

    override fun getLayoutName() = "mw_kf"

    override fun initView() {
        // A missing initEntity or qq shows an empty number instead of the text null.
        findView<TextView>("mw_tv_qq").text = "客服QQ：${Config.initEntity?.qq.orEmpty()}"
        val tvUsername = findView<TextView>("mw_tv_username")
        if (arguments.getBoolean("showRoleInfo")) {
            tvUsername.text = "当前账号：${UserHelper.getUserInfo()?.username}"
        } else {
            tvUsername.gone()
        }
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { dismissAllowingStateLoss() }
    }

    override fun initData() {
    }
}
