/*
 * Displays the account and password produced by one-key registration and logs in with them when
 * confirmed.
 */
package com.belnotra.sysdk.ui.login

import android.widget.TextView
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ext.loginDone
import com.belnotra.sysdk.ui.base.BaseDialog

/**
 * 显示一键注册生成的账号密码，进入游戏即登录
 */
class OneKeyRegisterDialog : BaseDialog() {

    /**
     * Both fields must be set through newInstance before the view is created, because initView
     * reads them.
     */
    private lateinit var pwd: String
    private lateinit var userInfo: UserInfo

    companion object {
        fun newInstance(pwd: String, userInfo: UserInfo) = OneKeyRegisterDialog().apply {
            this.pwd = pwd
            this.userInfo = userInfo
        }
    }

    override fun getLayoutName() = "mw_one_key_register"

    override fun initView() {
        findView<TextView>("mw_tv_username").text = "账号：${userInfo.username}"
        findView<TextView>("mw_tv_pwd").text = "密码：$pwd"
    }

    override fun initListener() {
        // Uses the same loginDone path as the other registration flows, with the generated
        // password.
        setClickListener("mw_tv_confirm") { loginDone(userInfo, pwd) }
    }

    override fun initData() {
    }
}
