/*
 * Runs the float view's home dialog. initView fills in the user name, the masked phone number, the
 * platform coin balance and a new-activity badge from UserHelper and SdkRepositoryInterface.
 * initListener wires each entry either to another dialog opened through DialogUtils, which usually
 * also closes this one, or to a direct action. Config.IS_TO_MWSY picks between two companion app
 * packages and their icon, prompt texts and launch targets. Switching accounts runs as a chain: a
 * confirmation dialog, an init request, an offline report, logout, and then the game's
 * switch-account callback.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ext.gone
import com.belnotra.sysdk.http.Network
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.AppUtils
import com.belnotra.sysdk.utils.ChannelUtils
import com.belnotra.sysdk.utils.DeviceConstant
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog

/**
 * desc   : 悬浮球主页Dialog
 */
class FloatHomeDialog : BaseDialog() {
    /**
     * SCREEN_TYPE 1 selects the landscape layout; any other value, including an unset one, falls
     * back to the portrait layout.
     */
    override fun getLayoutName(): String {
        return if (SdkConstants.SCREEN_TYPE == 1){
            "mw_float_home_landscape"
        }else{
            "mw_float_home"
        }

    }

    override fun initView() {
        // The badge is shown only while the repository reports a new activity. Tapping the
        // activity entry hides it again.
        findView<ImageView>("mw_iv_new").visibility =
            if (SdkRepositoryInterface.getInstance().hasNewActivity()) View.VISIBLE else View.GONE
        findView<TextView>("mw_tv_username").text = "用户名：" + UserHelper.getUserInfo()?.username
        val mobile: String? = UserHelper.getUserInfo()?.mobile
        // Keeps the first three characters and everything from index 7 on, so "13812345678"
        // becomes "138****5678". With no mobile the text becomes the bind prompt instead.
        findView<TextView>("mw_tv_mobile").text = if (!mobile.isNullOrEmpty()) mobile.substring(
            0,
            3
        ) + "****" + mobile.substring(7, mobile.length)
        else "去绑定"

        // The hint colour is applied only to a real masked number, so the bind prompt keeps the
        // layout's own colour and looks like a link.
        if (!mobile.isNullOrEmpty()) {
            findView<TextView>("mw_tv_mobile").setTextColor(
                ContextCompat.getColor(
                    mActivity, ResourceUtils.getColorId(
                        mActivity, "mw_text_hint"
                    )
                )
            )
        }

        findView<TextView>("mw_tv_platform_money").text = "平台币：" + UserHelper.getSmallUserInfo()?.platform_money

        // The icon resource name follows the same flag that picks the companion package, so the
        // icon matches the app that launchApp opens.
        val mwFloatHomeLaunchAppIcon = ContextCompat.getDrawable(
            mActivity,
            ResourceUtils.getDrawableId(
                mActivity,
                if (Config.IS_TO_MWSY) "mw_ic_float_app" else "mw_ic_float_app_mwzs"
            )
        )
        findView<TextView>("mw_tv_launch_app").setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            mwFloatHomeLaunchAppIcon,
            null,
            null
        )
    }

    override fun initData() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") {
            this.dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_dismiss") {
            this.dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_fanli") {
            DialogUtils.showFanLiDialog(mActivity)
            this.dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_kf") {
            DialogUtils.showKfDialog(mActivity, true)
        }

        setClickListener("mw_tv_to_fanli") {
            // If rebates go through the app, an installed app gets a confirm-and-jump dialog and a
            // missing app gets a download prompt. Otherwise the customer service dialog opens in
            // place of both.
            if (SdkRepositoryInterface.getInstance().isToAppRebate) {
                if (AppUtils.checkAppInstalled(
                        mActivity,
                        if (Config.IS_TO_MWSY) "com.shanling.mwgame" else "com.shanling.mwzs"
                    )
                ) {
                    showToBoxDialog()
                } else {
                    showDownloadBoxDialog()
                }
            } else {
                DialogUtils.showKfDialog(mActivity, true)
            }
        }

        setClickListener("mw_switch_account") {
            switchAccount()
        }

        setClickListener("mw_tv_launch_app") {
            launchApp()
        }

        setClickListener("mw_tv_to_account") {
            DialogUtils.showAccountDialog(mActivity)
            this.dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_gift") {
            DialogUtils.showGiftListDialog(mActivity)
            this.dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_feedback") {
            DialogUtils.showFeedbackDialog(mActivity)
            this.dismissAllowingStateLoss()
        }

        setClickListener("mw_tv_kaifu") {
            DialogUtils.showKaiFuDialog(mActivity)
            this.dismissAllowingStateLoss()
        }

        setClickListener("mw_fl_activity") {
            DialogUtils.showActivityDialog(mActivity)
            // The badge is cleared before dismissing, so a later sign of the badge in this
            // instance stays hidden.
            this.findView<ImageView>("mw_iv_new").gone()
            this.dismissAllowingStateLoss()
        }

        // The mobile is read once, when the listeners are set up. The bind click is attached only
        // if no number was present then, so a masked number cannot be tapped.
        var mobile = UserHelper.getUserInfo()?.mobile
        if (mobile.isNullOrEmpty()) {
            setClickListener("mw_tv_mobile") {
                DialogUtils.showBindMobileDialog(mActivity, 1)
                this.dismissAllowingStateLoss()
            }
        }
        setClickListener("mw_tv_hide_float") {
            showHideFloatDialog()
        }

    }

    /**
     * If the companion app is installed it is launched directly. If not, one mode opens box_url at
     * once and the other asks for confirmation first.
     */
    private fun launchApp() {
        var appPackageName = ""
        if (Config.IS_TO_MWSY) {
            appPackageName = "com.shanling.mwgame"
        } else {
            appPackageName = "com.shanling.mwzs"
        }

        if (AppUtils.checkAppInstalled(
                mActivity, appPackageName
            )
        ) {
            AppUtils.launchApp(mActivity, appPackageName)
        } else {
            if (Config.IS_TO_MWSY)
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            else
                showDownloadMwzsDialog("确认下载魔玩助手？") { _, dialog ->
                    dialog.dismissAllowingStateLoss()
                    AppUtils.toWeb(
                        mActivity,
                        SdkRepositoryInterface.getInstance().box_url
                    )
                }
        }
    }

    /**
     * 上报台取数据，用于离线
     */
    fun reportOffline(complete: () -> Unit) {
        // The fields are joined as key=value pairs with "&", and CLIENT_KEY is appended directly
        // after machine_code with no separator. A null user field is appended as the text "null",
        // because StringBuilder.append does that with null.
        val sb = StringBuilder()
        sb.append("uid=")
            .append(UserHelper.getUserInfo()?.uid)
            .append("&")
            .append("app_uid=")
            .append(UserHelper.getSmallUserInfo()?.app_uid)
            .append("&")
            .append("token=")
            .append(UserHelper.getUserInfo()?.token)
            .append("&")
            .append("appid=")
            .append(SdkConstants.APP_ID)
            .append("&")
            .append("system=" + SdkConstants.SYSTEM)
            .append("&")
            .append("machine_code=")
            .append(DeviceConstant.getMathine_code())
            .append(SdkConstants.CLIENT_KEY)

        // Only the MD5 of the joined string is passed to the API, so the server must rebuild the
        // same string in the same field order to check it.
        val sign = MD5Util.getMD5(sb.toString())
        Network.request<Any> {
            showDialog = false
            // complete runs when the request finishes. switchAccount relies on this to log out
            // only after the report.
            onComplete(complete)
            request(mActivity, RetrofitClient.api.reportOffline(sign))
        }
    }

    /**
     * 显示下载魔玩手游弹窗
     */
    private fun showDownloadBoxDialog() {
        // Both branches close the prompt and open box_url. Only the title message differs between
        // the two modes.
        if (Config.IS_TO_MWSY)
            showDownloadMwsyDialog { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
        else
            showDownloadMwzsDialog("是否下载魔玩助手APP申请返利？") { _, dialog ->
                dialog.dismissAllowingStateLoss()
                AppUtils.toWeb(mActivity, SdkRepositoryInterface.getInstance().box_url)
            }
    }

    /**
     * 显示下载魔玩手游弹窗
     */
    private fun showDownloadMwsyDialog(function: ((TextView, CommonDialog) -> Unit)) {
        DialogUtils.showCommonDialog(
            mActivity,
            "温馨提示",
            "是否下载魔玩手游APP申请返利？",
            false,
            "下载APP",
            function
        )
    }


    /**
     * 显示下载魔玩助手弹窗
     */
    private fun showDownloadMwzsDialog(msg: String, function: ((TextView, CommonDialog) -> Unit)) {
        DialogUtils.showCommonDialog(mActivity, "温馨提示", msg, false, "下载APP", function)
    }

    /**
     * 显示悬浮球隐藏弹窗
     */
    private fun showHideFloatDialog() {
        // On confirm it closes the prompt, hides the float view through FloatViewManager, and
        // closes this home dialog too. The prompt says the view returns after logging in again.
        DialogUtils.showCommonDialog(
            mActivity,
            "悬浮球隐藏",
            "游戏内将不再显示悬浮球，退出游戏<br>重新登录即可恢复显示",
            false, "隐藏"
        ) { _, commonDialog ->
            commonDialog.dismissAllowingStateLoss()
            FloatViewManager.getInstance().hideFloatView()
            this.dismissAllowingStateLoss()
        }
    }

    /**
     * 显示打开魔玩手游 打开魔玩助手 弹窗
     */
    private fun showToBoxDialog() {
        // The mode decides both the message and the package that the confirm action launches, so
        // the two always refer to the same app.
        var msg = if (Config.IS_TO_MWSY) "是否跳转魔玩手游APP申请返利？" else "是否跳转魔玩助手APP申请返利？<br/>申请入口：我的-申请返利"
        DialogUtils.showCommonDialog(
            mActivity,
            "温馨提示",
            msg
        ) { _, commonDialog ->
            AppUtils.launchApp(mActivity, if (Config.IS_TO_MWSY) "com.shanling.mwgame" else "com.shanling.mwzs")
            commonDialog.dismissAllowingStateLoss()
        }
    }

    /**
     * 游戏切换账号调用初始化接口
     */
    private fun switchAccount() {
        // The init signature is the MD5 of appid, channel, version, system and an IMEI-derived
        // machine code, followed by CLIENT_KEY. Here the device id comes from AppTool.getImei,
        // while reportOffline uses DeviceConstant.
        DialogUtils.showCommonDialog(
            mActivity,
            "切换账号",
            "确定切换账号？"
        ) { _, dialog ->
            request(
                RetrofitClient.api.doInit(
                    ChannelUtils.getExt(activity),
                    MD5Util.md5("appid=" + SdkConstants.APP_ID + "&channel=" + SdkConstants.getChannelId() + "&version=" + SdkConstants.SDK_VERSION + "&system=" + SdkConstants.SYSTEM + "&machine_code=" + AppTool.getImei(
                        activity
                    ) + SdkConstants.CLIENT_KEY)
                )
            ) {
                // Both dialogs are closed only in the request's success callback, so on failure
                // the confirmation stays open. The account is logged out once its offline report
                // is done, then the game is told to switch.
                dialog.dismissAllowingStateLoss()
                this@FloatHomeDialog.dismissAllowingStateLoss()
                reportOffline {
                    UserHelper.logout()
                    CallbackManager.getInstance().switchAccountCallback?.onSwitchAccount()
                }
            }

        }
    }
}
