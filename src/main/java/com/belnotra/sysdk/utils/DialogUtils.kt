/*
 * Gathers the SDK's dialogs behind one stateless object. Every function builds a fresh dialog
 * instance, either with a no-argument constructor or with the dialog's newInstance factory given
 * the caller's arguments, and then calls show(activity) on it. No fields are kept, so calls share
 * nothing and each call yields a new instance. Callback-taking functions attach their listeners
 * between creation and show. Functions marked @JvmStatic are static methods for Java callers; the
 * rest need DialogUtils.INSTANCE there, and with no @JvmOverloads, Java callers must pass every
 * parameter, defaults included.
 */
package com.belnotra.sysdk.utils

import android.app.Activity
import android.widget.TextView

import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.UserInfo
import com.belnotra.sysdk.ui.login.AutoLoginDialog
import com.belnotra.sysdk.ui.login.CustomNoticeDialog
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.ForgetPwdDialog
import com.belnotra.sysdk.ui.login.KfDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.LoginSuccessDialog
import com.belnotra.sysdk.ui.login.MobileRegisterDialog
import com.belnotra.sysdk.ui.login.OneKeyRegisterDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.login.SetPwdDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.UserAgreementDialog
import com.belnotra.sysdk.ui.login.UsernameRegisterDialog
import com.belnotra.sysdk.ui.pay.PayDialog
import com.belnotra.sysdk.ui.real_name.AntiAddictionNoticeDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.ui.user.AccountDialog
import com.belnotra.sysdk.ui.user.ActivityDetailDialog
import com.belnotra.sysdk.ui.user.ActivityDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.ui.user.FanLiDialog
import com.belnotra.sysdk.ui.user.FloatHomeDialog
import com.belnotra.sysdk.ui.user.GiftDetailDialog
import com.belnotra.sysdk.ui.user.GiftListDialog
import com.belnotra.sysdk.ui.user.KaiFuDialog
import com.belnotra.sysdk.ui.user.ModifyPwdByMobileDialog
import com.belnotra.sysdk.ui.user.ModifyPwdDialog
import com.belnotra.sysdk.ui.user.NoticeDialog
import com.belnotra.sysdk.ui.user.PayListDialog
import com.belnotra.sysdk.ui.user.QuestionDialog
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.CommonDialog2

import kotlin.jvm.JvmStatic

object DialogUtils {
    /**
     * Expression-bodied functions like this one return whatever the dialog's show returns, so
     * their return type follows that method; the block-bodied functions below return Unit.
     */
    fun showAccountDialog(activity: Activity) = AccountDialog().show(activity)

    fun showActivityDialog(activity: Activity) = ActivityDialog().show(activity)

    /**
     * The entity is handed to the factory, so the dialog instance is created already holding it.
     */
    fun showActivityDetailDialog(activity: Activity, activityEntity: ActivityEntity) =
        ActivityDetailDialog.newInstance(activityEntity).show(activity)

    /**
     * Both cancelable and confirmListener have defaults, so a Kotlin caller passing only activity,
     * title and msg gets cancelable = true and a confirm callback that does nothing.
     */
    @JvmStatic
    fun showAntiAddictionDialog(
        activity: Activity,
        title: String,
        msg: String,
        cancelable: Boolean = true,
        confirmListener: (TextView, CommonAntiAddictionDialog) -> Unit = { _, _ -> }
    ) {
        val newInstance = CommonAntiAddictionDialog.newInstance(title, msg, cancelable)
        // The listener is set on the built instance rather than passed to newInstance, so it is
        // attached before show runs; the callback receives a TextView and the dialog itself.
        newInstance.setConfirmListener(confirmListener)
        newInstance.show(activity)
    }

    @JvmStatic
    fun showAntiAddictionNoticeDialog(activity: Activity) {
        AntiAddictionNoticeDialog.newInstance().show(activity)
    }

    @JvmStatic
    fun showAutoLoginDialog(activity: Activity) = AutoLoginDialog().show(activity)

    /**
     * pid is nullable and defaults to null, so callers with no id can omit it; fromType has no
     * default and must always be given.
     */
    fun showBindMobileDialog(
        activity: Activity,
        fromType: Int,
        pid: String? = null
    ) = BindMobileDialog.newInstance(fromType, pid).show(activity)

    @JvmStatic
    fun showCommonDialog(
        activity: Activity,
        title: String,
        msg: String,
        showServiceBtn: Boolean = true,
        confirmText: String = "确定",
        confirmListener: (TextView, CommonDialog) -> Unit = { _, _ -> }
    ) {
        // confirmText is passed by name while the first three arguments are positional; a Kotlin
        // caller who leaves it out gets the default label declared above.
        val newInstance =
            CommonDialog.newInstance(title, msg, showServiceBtn, confirmText = confirmText)
        newInstance.setConfirmListener(confirmListener)
        newInstance.show(activity)
    }

    /**
     * Unlike showCommonDialog, this variant also takes a cancel label and a cancel listener; each
     * listener defaults to a no-op, so a caller may supply only one of the two callbacks.
     */
    @JvmStatic
    fun showCommonDialog2(
        activity: Activity,
        title: String,
        msg: String,
        cancelText: String = "退出游戏",
        confirmText: String = "知道了",
        cancelListener: (TextView, CommonDialog2) -> Unit = { _, _ -> },
        confirmListener: (TextView, CommonDialog2) -> Unit = { _, _ -> }
    ) {
        val newInstance =
            CommonDialog2.newInstance(title, msg, cancelText, confirmText)
        // Both listeners are attached, confirm first, before show is called.
        newInstance.setConfirmListener(confirmListener)
        newInstance.setCancelListener(cancelListener)
        newInstance.show(activity)
    }

    @JvmStatic
    fun showCustomNoticeDialog(activity: Activity, content: String) {
        CustomNoticeDialog.newInstance(content).show(activity)
    }

    @JvmStatic
    fun showExitGameDialog(activity: Activity) = ExitGameDialog().show(activity)

    fun showFanLiDialog(activity: Activity) = FanLiDialog().show(activity)

    /**
     * Builds a QuestionDialog; no other function here creates one.
     */
    fun showFeedbackDialog(activity: Activity) = QuestionDialog().show(activity)

    @JvmStatic
    fun showFloatHomeDialog(activity: Activity) = FloatHomeDialog().show(activity)

    fun showForgetPwdDialog(activity: Activity) = ForgetPwdDialog().show(activity)

    fun showGiftDetailDialog(activity: Activity, id: String) =
        GiftDetailDialog.newInstance(id).show(activity)

    fun showGiftListDialog(activity: Activity) = GiftListDialog().show(activity)

    fun showKaiFuDialog(activity: Activity) = KaiFuDialog().show(activity)

    /**
     * showRoleInfo defaults to false and is forwarded to the factory unchanged.
     */
    fun showKfDialog(activity: Activity, showRoleInfo: Boolean = false) =
        KfDialog.newInstance(showRoleInfo).show(activity)

    @JvmStatic
    fun showLoginDialog(activity: Activity) = LoginDialog().show(activity)

    fun showLoginSuccessDialog(activity: Activity) = LoginSuccessDialog().show(activity)

    fun showMobileRegDialog(activity: Activity) = MobileRegisterDialog().show(activity)

    fun showModifyPwdByMobileDialog(activity: Activity) =
        ModifyPwdByMobileDialog().show(activity)

    fun showModifyPwdDialog(activity: Activity) = ModifyPwdDialog().show(activity)

    fun showNoticeDialog(activity: Activity) = NoticeDialog.newInstance().show(activity)

    /**
     * Both pwd and userInfo are required and go straight to the factory; no checks are made here.
     */
    fun showOneKeyRegDialog(
        activity: Activity,
        pwd: String,
        userInfo: UserInfo
    ) = OneKeyRegisterDialog.newInstance(pwd, userInfo).show(activity)

    @JvmStatic
    fun showPayDialog(activity: Activity, payParams: PayParams) =
        PayDialog.newInstance(payParams).show(activity)

    fun showPayListDialog(activity: Activity) = PayListDialog().show(activity)

    /**
     * With every optional argument left out, the factory receives a null SmallUsername, from = 0
     * and showLater = true.
     */
    fun showRealNameDialog(
        activity: Activity,
        smallUsername: SmallUsername? = null,
        from: Int = 0,
        showLater: Boolean = true
    ) = RealNameDialog.newInstance(smallUsername, from, showLater).show(activity)

    fun showSetPwdDialog(activity: Activity, setPwdEntity: SetPwdEntity) =
        SetPwdDialog.newInstance(setPwdEntity).show(activity)

    fun showSmallUsernameDialog(activity: Activity) = SmallUsernameDialog.newInstance().show(activity)

    fun showUserAgreementDialog(activity: Activity) = UserAgreementDialog().show(activity)

    fun showUsernameRegDialog(activity: Activity) = UsernameRegisterDialog().show(activity)
}
