/*
 * Shows the last logged-in account from the local database and logs it in after a 1500 ms delay on
 * the main looper. It uses the saved password when there is one and the saved token otherwise.
 * Tapping switch account, having no saved user, or any request error cancels the pending login and
 * opens the login dialog instead. The pending runnable is removed in onDestroyView so it cannot
 * fire after the view is gone.
 */
package com.belnotra.sysdk.ui.login

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.loginDone
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 自动登录：显示上次登录的账号，1.5秒后用保存的密码或token登录
 */
class AutoLoginDialog : BaseDialog() {

    private val mHandler = Handler(Looper.getMainLooper())
    private val mLoginRunnable = Runnable { login() }
    /**
     * Queried once, on first access in initView, and the database is closed right after the query.
     */
    private val mLastUser: UserInfoDaoEntity? by lazy {
        val dao = UserInfoDao(mActivity)
        dao.getLastLoginUserInfo().also { dao.closeDataBase() }
    }

    override fun getLayoutName() = "mw_auto_login"

    /**
     * The back key does nothing here, so this dialog closes only through switching account or the
     * login flow.
     */
    override fun getCancelAble() = false

    override fun initView() {
        findView<TextView>("mw_tv_username").text = "${mLastUser?.username}，正在登录..."
    }

    override fun initListener() {
        setClickListener("mw_tv_switch_account") { toLoginDialog() }
    }

    override fun initData() {
        mHandler.postDelayed(mLoginRunnable, 1500)
    }

    private fun toLoginDialog() {
        // Removing the runnable first keeps the delayed login from firing after the user has
        // switched away.
        mHandler.removeCallbacks(mLoginRunnable)
        dismissAllowingStateLoss()
        DialogUtils.showLoginDialog(mActivity)
    }

    private fun login() {
        // With no saved user it goes straight to the login dialog; toLoginDialog returns Unit, so
        // it can be used with return.
        val user = mLastUser ?: return toLoginDialog()
        val username = user.username.orEmpty()
        val pwd = user.pwd
        val token = user.token.orEmpty()
        // Shared tail of both sign strings: appid, channel, system and machine code, then
        // CLIENT_KEY appended with no separator.
        val common = "appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&system=${SdkConstants.SYSTEM}&machine_code=${DeviceConstant.getMathine_code()}${SdkConstants.CLIENT_KEY}"
        // 保存了密码用密码登录，否则用token登录
        val call = if (pwd.isNullOrEmpty()) {
            RetrofitClient.api.tokenLogin(username, token, MD5Util.md5("username=$username&token=$token&$common"))
        } else {
            RetrofitClient.api.login(username, pwd, MD5Util.md5("username=$username&password=$pwd&$common"))
        }
        // If either login fails, the user returns to the login dialog. On success, loginDone
        // receives the saved password, which is an empty string on the token path.
        request(call, error = { toLoginDialog() }) { loginDone(it, pwd.orEmpty()) }
    }

    override fun onDestroyView() {
        mHandler.removeCallbacks(mLoginRunnable)
        super.onDestroyView()
    }
}
