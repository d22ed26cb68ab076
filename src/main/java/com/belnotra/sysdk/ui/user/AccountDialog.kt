/*
 * Shows an account panel inside a BaseDialog, filling its rows in initView from the signed-in user
 * that UserHelper returns and from the stored record that UserInfoDao loads by that user's uid.
 * initListener wires the taps: most rows open another dialog through DialogUtils and close this
 * one, and one row launches or downloads an external app. The DAO is opened lazily and closed in
 * onDestroyView.
 */
package com.belnotra.sysdk.ui.user

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils

class AccountDialog : BaseDialog() {

    /**
     * Created on first access, which happens the first time savedUserInfo is read.
     */
    private val userInfoDao: UserInfoDao by lazy { UserInfoDao(mActivity) }

    /**
     * Queried once and cached by lazy, so the password and mobile rows reflect the stored record
     * as of that first read.
     */
    private val savedUserInfo: UserInfoDaoEntity? by lazy {
        userInfoDao.queryByUserId(UserHelper.getUserInfo()?.uid)
    }

    override fun getLayoutName(): String = "mw_float_account"

    override fun initData() {

    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }

        setClickListener("mw_tv_dismiss") { dismissAllowingStateLoss() }

        setClickListener("mw_ll_app") {
            // 启动盒子应用
            launchApp()
        }

        setClickListener("mw_ll_pay_list") {
            DialogUtils.showPayListDialog(mActivity)
            dismissAllowingStateLoss()
        }

        // The bind row gets a handler only while UserHelper's user has no mobile, so the row of a
        // bound account ignores taps. The mobile that initView shows comes from savedUserInfo
        // instead.
        if (UserHelper.getUserInfo()?.mobile.isNullOrEmpty()) {
            setClickListener("mw_ll_bind_mobile") {
                dismissAllowingStateLoss()
                DialogUtils.showBindMobileDialog(mActivity, 2)
            }
        }

        // The row gets no handler once isRealName() is true. While isRealNaming() is true, a tap
        // only shows a toast and leaves this dialog open.
        if (UserHelper.getUserInfo()?.isRealName() != true) {
            setClickListener("mw_ll_real_name") {
                if (UserHelper.getUserInfo()?.isRealNaming() == true) {
                    showToast("\u5b9e\u540d\u8ba4\u8bc1\u4e2d\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u7ed3\u679c")
                } else {
                    dismissAllowingStateLoss()
                    DialogUtils.showRealNameDialog(mActivity, from = 1)
                }
            }
        }

        setClickListener("ll_tv_modify_pwd") {
            // Only a stored password that is empty picks the set-by-mobile flow. A missing record
            // or a null pwd makes the comparison false and opens the regular modify dialog.
            if (savedUserInfo?.pwd?.isEmpty() == true) {
                // 通过手机设置密码
                DialogUtils.showModifyPwdByMobileDialog(mActivity)
            } else {
                // 修改密码
                DialogUtils.showModifyPwdDialog(mActivity)
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * 启动盒子应用，未安装时打开下载页
     */
    private fun launchApp() {
        // Config.IS_TO_MWSY chooses which of two package names is checked and launched.
        val packageName = if (Config.IS_TO_MWSY) "com.shanling.mwgame" else "com.shanling.mwzs"
        if (AppUtils.checkAppInstalled(mActivity, packageName)) {
            AppUtils.launchApp(mActivity, packageName)
        } else {
            // When the package is not installed, box_url from SdkRepositoryInterface is passed to
            // AppUtils.toWeb instead.
            AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // 修改密码
        if (savedUserInfo?.pwd?.isEmpty() == true) {
            // Uses the same empty-pwd test as the click handler, so the label and the flow it
            // opens stay in step.
            findView<TextView>("mw_tv_modify_pwd_tips").text = "\u53bb\u8bbe\u7f6e"
        }

        // 绑定手机
        findView<TextView>("mw_tv_bind_mobile_tips").apply {
            val mobile = savedUserInfo?.mobile
            val isBindMobile = mobile.isNullOrEmpty() == false
            // 格式化
            if (isBindMobile) {
                // Keeps the first three characters and everything from index 7 on, masking indices
                // 3 to 6, so 13812345678 becomes 138****5678.
                text = "${mobile?.substring(0, 3)}****${mobile?.substring(7, mobile.length)}"
            } else {
                text = "\u53bb\u7ed1\u5b9a"
            }
            // A bound number is grey with no trailing drawable. An unbound one is orange with the
            // right-arrow drawable at the end.
            setTextColor(ContextCompat.getColor(mActivity, ResourceUtils.getColorId(mActivity, if (isBindMobile) "mw_BDBDBD" else "mw_orange")))
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (isBindMobile) null else ContextCompat.getDrawable(
                    mActivity,
                    ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_right")
                ),
                null
            )
        }

        // 实名认证
        findView<TextView>("mw_tv_real_name_tips").apply {
            val userInfo = UserHelper.getUserInfo()

            // Statuses 0, 1 and 2 each get their own label. A null user or any other value falls
            // to the fourth label.
            text = when (userInfo?.real_name_status) {
                0 -> "\u5df2\u8ba4\u8bc1"

                1 -> "\u8ba4\u8bc1\u4e2d"

                2 -> "\u8ba4\u8bc1\u5931\u8d25"

                else -> "\u53bb\u8ba4\u8bc1"
            }

            // The text is grey when verified or pending and orange otherwise. The arrow below
            // follows the same two checks, so it appears only when a tap opens the real-name
            // dialog.
            setTextColor(
                ContextCompat.getColor(
                    mActivity,
                    ResourceUtils.getColorId(
                        mActivity,
                        if (userInfo?.isRealName() == true)
                            "mw_BDBDBD"
                        else {
                            if (userInfo?.isRealNaming() == true)
                                "mw_BDBDBD"
                            else
                                "mw_orange"
                        }
                    )
                )
            )

            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (userInfo?.isRealName() == true)
                    null
                else {
                    if (userInfo?.isRealNaming() == true)
                        null
                    else
                        ContextCompat.getDrawable(
                            mActivity,
                            ResourceUtils.getDrawableId(mActivity, "mw_ic_arrow_right")
                        )
                },
                null
            )
        }
    }

    override fun onBackPressed() {
        // 显示悬浮窗
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView(), so the base teardown finishes before the DAO is
        // closed.
        userInfoDao.closeDataBase()
    }
}
