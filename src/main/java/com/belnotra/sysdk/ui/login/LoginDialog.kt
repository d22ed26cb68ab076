/*
 * Presents a password login form backed by locally saved accounts. initData loads the saved
 * accounts into mDbUsernameList and fills the fields from the first entry, while initListener and
 * initView wire up the buttons and text watchers. login checks the input, signs and sends the
 * request, then saves the account and opens the success dialog. The account popup is built lazily
 * by usernamePopupFactory from this dialog and is closed through closeAccountPop. Pressing back
 * reports a cancel to the registered login callback.
 */
package com.belnotra.sysdk.ui.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ext.addTextChangedListenerDsl
import com.belnotra.sysdk.ext.changeVisible
import com.belnotra.sysdk.ext.checkPwdLegal
import com.belnotra.sysdk.ext.clickListener
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.AccountPopupWindow

class LoginDialog : BaseDialog() {

    internal val mIvUsernameClear by lazy { findView("mw_iv_username_clear") as ImageView }
    internal val mEtUsername by lazy { findView("mw_et_username") as EditText }
    internal val mEtPwd by lazy { findView("mw_et_pwd") as EditText }
    internal val mIvUsernameMore by lazy { findView("mw_iv_username_more") as ImageView }
    internal val mIvPwdVisible by lazy { findView("mw_iv_pwd_visible") as ImageView }
    internal val mLlUsername by lazy { findView("mw_ll_username") as LinearLayout }
    /**
     * The popup is created on first use, either when the arrow is tapped or when closeAccountPop
     * is called.
     */
    private val usernamePopup: AccountPopupWindow by lazy { usernamePopupFactory(this) }

    /**
     * Holds the saved accounts in the order UserInfoDao returns them, and the entry at index 0
     * pre-fills the form.
     */
    val mDbUsernameList = arrayListOf<UserInfoDaoEntity>()

    /**
     * Starts as false, meaning the password is hidden, and flips on each tap of the eye icon.
     */
    var mPwdVisibility = false

    override fun getLayoutName() = "mw_login"

    override fun initData() {
        // A null or empty result leaves the list empty, so no field is pre-filled and the
        // more-arrow is hidden.
        val list = UserInfoDao(mActivity).getUserInfoList()
        if (list != null && !list.isEmpty()) {
            mDbUsernameList.addAll(list)
        }
        if (mDbUsernameList.isNotEmpty()) {
            mEtUsername.setText(mDbUsernameList[0].username)
            mEtPwd.setText(mDbUsernameList[0].pwd)
        }

        // The eye toggle is made visible here only when no saved password was filled in.
        if (mEtPwd.text.isEmpty()) {
            mIvPwdVisible.visible()
        }
        mIvUsernameMore.visibility = if (mDbUsernameList.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        (findView("mw_tv_login") as TextView).clickListener {
            login()
        }
        setClickListener("mw_tv_to_verify_login") {
            VerifyCodeLoginDialog().show(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_kf") { DialogUtils.showKfDialog(mActivity) }
        setClickListener("mw_tv_to_register") {
            DialogUtils.showMobileRegDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_tv_find_pwd") {
            DialogUtils.showForgetPwdDialog(mActivity)
            dismissAllowingStateLoss()
        }
        setClickListener("mw_iv_username_more") {
            // The arrow switches to its up image before the popup opens.
            mIvUsernameMore.setImageResource(ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_up"))
            showMoreUsernamePopup()
        }
        setClickListener("mw_iv_pwd_visible") {
            mPwdVisibility = !mPwdVisibility
            mEtPwd.changeVisible(mPwdVisibility)
            (it as ImageView).setImageResource(ResourceUtils.getDrawableId(mActivity, if(mPwdVisibility) "mw_ic_pwd_visible" else "mw_ic_pwd_invisible"))
            // Puts the cursor after the last character, for example at position 8 for an
            // eight-character password.
            mEtPwd.setSelection(mEtPwd.length())
        }
        mEtPwd.addTextChangedListenerDsl(pwdWatcher(this))
    }

    override fun initView() {
        mEtUsername.addTextChangedListenerDsl(usernameWatcher(this))
        mIvUsernameClear.setOnClickListener {
            // Clearing the username also clears the password, so a saved password is not left
            // paired with a different account.
            mEtUsername.setText(null)
            mEtPwd.setText(null)
        }
    }

    private fun showMoreUsernamePopup() {
        usernamePopup.showAsViewDown(mLlUsername)
    }

    internal fun closeAccountPop() {
        usernamePopup.dismiss()
    }

    internal fun login() {
        // The username is trimmed, so input made only of spaces counts as empty and stops here.
        val username = mEtUsername.text.toString().trim()
        if (username.isEmpty()) {
            ToastUtils.showToast(mActivity, "请输入账号")
            return
        }
        val pwd = mEtPwd.text.toString().trim()
        // The request is sent only when checkPwdLegal returns true, and the same trimmed pwd goes
        // into both the sign and the call, so the two match.
        if (pwd.checkPwdLegal(mActivity)) {
            // Sign is the MD5 of the request parameters followed by the client key
            val tmpSign = "username=$username&password=$pwd&appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&system=${SdkConstants.SYSTEM}&machine_code=${DeviceConstant.getMathine_code()}${SdkConstants.CLIENT_KEY}"
            request(RetrofitClient.api.login(username, pwd, MD5Util.md5(tmpSign))) {
                // Records the session from the response first, then saves the entered username and
                // password so that a later initData can pre-fill them.
                UserHelper.loginSuccess(it)
                val dbHelper = UserInfoDao(mActivity)
                dbHelper.insert(UserInfoDaoEntity(it).apply {
                    this.username = username
                    this.pwd = pwd
                })
                // This DAO instance is closed right after the insert and is separate from the one
                // opened in initData.
                dbHelper.closeDataBase()
                dismissAllowingStateLoss()
                DialogUtils.showLoginSuccessDialog(mActivity)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The cancel is reported after the base back handling runs, and nothing is reported when
        // loginCallback is null.
        CallbackManager.instance.loginCallback?.onLoginCancel()
    }

}
