/*
 * Covers registration and the account screens. That means mobile, username and one-key register,
 * password reset by code, real name, alt-login errors, binding a mobile, both ways of changing the
 * password, and refusing empty fields. The shared helpers are m as the phone number and code() to
 * read the server's code once the countdown starts. closeAll clears every dialog between rounds,
 * and savedPwd reads the logged-in user's stored password. Looping tests call closeAll before each
 * case and reopen their screen afresh.
 */
package com.belnotra.sysdk.ui.login

import android.app.DialogFragment
import android.widget.TextView
import com.belnotra.sysdk.SdkTestSupport
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.ui.user.AccountDialog
import com.belnotra.sysdk.ui.user.BindMobileDialog
import com.belnotra.sysdk.ui.user.ModifyPwdByMobileDialog
import com.belnotra.sysdk.ui.user.ModifyPwdDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.widget.CommonDialog2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class RegisterTest : SdkTestSupport() {
    private val m = "13800000001"

    // get code: the countdown runs only once the server has sent it
    private fun BaseDialog.code(): String {
        click("mw_tv_get_code")
        val b = findView<TextView>("mw_tv_get_code")
        // The button is disabled only after the server replies, so this wait also ensures the code
        // exists on the server.
        waitFor("countdown") { !b.isEnabled }
        // The countdown starts at 60 seconds.
        assertEquals("重新发送(60s)", b.text.toString())
        return server.lastCode(m)!!
    }

    private fun regMobile() {
        initSdk()
        DialogUtils.showMobileRegDialog(activity)
        shown<MobileRegisterDialog>().run {
            // The mobile is typed before code() runs, since the request reads the mobile field.
            type("mw_et_mobile", m); type("mw_et_code", code()); type("mw_et_pwd", "secret1")
            click("mw_tv_confirm")
        }
        shown<LoginSuccessDialog>()
    }

    private fun closeAll() {
        // Dismisses every DialogFragment the activity holds, then idles so they are gone before
        // the next case.
        activity.fragmentManager.fragments.forEach { (it as? DialogFragment)?.dismissAllowingStateLoss() }
        idle()
    }

    /**
     * Looks up the stored row by the logged-in user's uid and closes the database afterwards.
     */
    private fun savedPwd() = UserInfoDao(activity).run { queryByUserId(UserHelper.getUserInfo()!!.uid).pwd.also { closeDataBase() } }

    /**
     * Waits until the latest toast is exactly msg.
     */
    private fun expectToast(msg: String) = waitFor(msg) { toast() == msg }

    @Test
    fun registerByMobileLogsIn() {
        regMobile()
        // The password reaches the server and is also saved locally for the new user.
        assertEquals("secret1", server.account(m)!!.password)
        assertEquals(m, UserHelper.getUserInfo()!!.username)
        assertEquals("secret1", savedPwd())
    }

    @Test
    fun usernameRegisterRefusesATakenName() {
        signUp("amy")
        assertEquals("amy", UserHelper.getUserInfo()!!.username)
        UserHelper.logout(); closeAll()
        DialogUtils.showUsernameRegDialog(activity)
        // The server refuses the taken name: nobody is logged in and the server still holds one
        // account.
        shown<UsernameRegisterDialog>().run { type("mw_et_username", "amy"); type("mw_et_pwd", "other1"); click("mw_tv_confirm") }
        expectToast("账号已存在")
        assertNull(UserHelper.getUserInfo())
        assertEquals(1, server.accounts.size)
    }

    @Test
    fun oneKeyRegisterShowsTheAccountAndEntersTheGame() {
        initSdk()
        DialogUtils.showMobileRegDialog(activity)
        shown<MobileRegisterDialog>().click("mw_tv_one_key_reg")
        shown<OneKeyRegisterDialog>().run {
            // One-key register creates exactly one server account. Its generated name and password
            // are shown, and no one is logged in until confirm is tapped.
            val a = server.accounts.single()
            assertEquals("账号：${a.username}", text("mw_tv_username"))
            assertEquals("密码：${a.password}", text("mw_tv_pwd"))
            assertNull(UserHelper.getUserInfo())
            click("mw_tv_confirm")
            shown<LoginSuccessDialog>()
            assertEquals(a.username, UserHelper.getUserInfo()!!.username)
        }
    }

    @Test
    fun forgottenPasswordIsResetByCode() {
        regMobile(); UserHelper.logout(); closeAll()
        DialogUtils.showForgetPwdDialog(activity)
        // The reset takes the mobile and a code on this screen, then the new password on
        // SetPwdDialog.
        shown<ForgetPwdDialog>().run { type("mw_et_mobile", m); type("mw_et_code", code()); click("mw_tv_confirm") }
        shown<SetPwdDialog>().run { type("mw_et_pwd", "newpwd1"); click("mw_tv_confirm") }
        // the saved account now holds the new password: the filled-in form logs in
        shown<LoginDialog>().run { assertEquals("newpwd1", text("mw_et_pwd")); click("mw_tv_login") }
        // The server holds the new password, and the filled-in form logs the user in.
        assertEquals("newpwd1", server.account(m)!!.password)
        waitFor("login") { UserHelper.getUserInfo()?.username == m }
    }

    @Test
    fun realNameVerifiesTheUserAndRefusesABadIdNumber() {
        signUp()
        // A bad id number first, then a valid one, each round on a freshly opened dialog.
        for ((id, msg) in listOf("123" to "实名信息有误", "110101199003071234" to "实名认证成功")) {
            closeAll()
            DialogUtils.showRealNameDialog(activity, from = 1)
            shown<RealNameDialog>().run { type("mw_et_name", "张三"); type("mw_et_id_card", id); click("mw_tv_confirm") }
            expectToast(msg)
        }
        shown<AccountDialog>()
        assertEquals(0, server.account("player1")!!.realNameStatus)
        assertEquals(0, UserHelper.getUserInfo()!!.real_name_status)
    }

    @Test
    fun altLoginErrorsLeadToTheirScreens() {
        // With nameAuthEnabled at 1, the first alt login demands real name in a dialog that cannot
        // be cancelled.
        server.nameAuthEnabled = 1
        signUp()
        // Each case pairs a server change with the screen the alt login must lead to. Each setup
        // also undoes the switch the previous case turned on.
        val cases = listOf<Pair<() -> Unit, () -> Unit>>(
            {} to { assertFalse(shown<RealNameDialog>().isCancelable) },
            { server.nameAuthEnabled = 0; server.trialOver = true } to {
                // When the trial is over, a two-button prompt appears whose confirm leads on to
                // real name.
                shown<CommonDialog2>().run { assertEquals("去认证", text("mw_tv_confirm")); click("mw_tv_confirm") }
                shown<RealNameDialog>()
            },
            { server.trialOver = false; server.minorBlocked = true } to { shown<CommonAntiAddictionDialog>() },
            { server.minorBlocked = false; server.serverOpen = false } to {
                assertEquals("游戏尚未开服，敬请期待", shown<CustomNoticeDialog>().text("mw_tv_content"))
            },
            { server.serverOpen = true; server.account("player1")!!.token = "stale" } to {
                // A stale token sends the player back to the login form and clears the logged-in
                // user.
                shown<LoginDialog>(); assertNull(UserHelper.getUserInfo())
            },
        )
        for ((setUp, check) in cases) {
            setUp()
            // The alt list is reopened whenever an earlier case closed it.
            if (find<SmallUsernameDialog>() == null) DialogUtils.showSmallUsernameDialog(activity)
            shown<SmallUsernameDialog>().chooseItem("mw_listView", 0)
            check()
            closeAll()
        }
    }

    @Test
    fun bindMobileUpdatesTheUserAndTheSavedAccount() {
        signUp()
        DialogUtils.showBindMobileDialog(activity, 2)
        shown<BindMobileDialog>().run { type("mw_et_mobile", m); type("mw_et_code", code()); click("mw_tv_confirm") }
        shown<AccountDialog>()
        // Binding updates the server account, the logged-in user and the stored account row.
        assertEquals(m, server.account("player1")!!.mobile)
        assertEquals(m, UserHelper.getUserInfo()!!.mobile)
        assertEquals(m, UserInfoDao(activity).queryByUserId(UserHelper.getUserInfo()!!.uid).mobile)
    }

    @Test
    fun changePasswordByOldPasswordRefusesAWrongOne() {
        signUp()
        // A wrong old password first, then the right one.
        for ((old, msg) in listOf("wrong1" to "原密码错误", "secret1" to "密码修改成功")) {
            closeAll()
            DialogUtils.showModifyPwdDialog(activity)
            shown<ModifyPwdDialog>().run { type("mw_et_old_pwd", old); type("mw_et_pwd", "newpwd1"); click("mw_tv_confirm") }
            expectToast(msg)
        }
        shown<AccountDialog>()
        assertEquals("newpwd1", server.account("player1")!!.password)
        assertEquals("newpwd1", savedPwd())
    }

    @Test
    fun changePasswordByMobileCodeNeedsABoundMobile() {
        signUp()
        DialogUtils.showModifyPwdByMobileDialog(activity)
        shown<ModifyPwdByMobileDialog>().run { type("mw_et_code", "123456"); type("mw_et_pwd", "newpwd1"); click("mw_tv_confirm") }
        // player1 has no bound mobile, so changing the password by code is refused.
        expectToast("未绑定手机")
        UserHelper.logout(); closeAll()
        regMobile()
        DialogUtils.showModifyPwdByMobileDialog(activity)
        shown<ModifyPwdByMobileDialog>().run {
            // The bound mobile is shown masked, keeping the first 3 and last 4 digits.
            assertEquals("138****0001", text("mw_tv_mobile"))
            type("mw_et_code", code()); type("mw_et_pwd", "newpwd1"); click("mw_tv_confirm")
        }
        shown<AccountDialog>()
        assertEquals("newpwd1", server.account(m)!!.password)
        assertEquals("newpwd1", savedPwd())
    }

    @Test
    fun screensRefuseEmptyFieldsAndCountDownOnlyWhenTheServerSent() {
        initSdk()
        // From here on the server is down, so any request fails; each refusal tested must come
        // from the screen's own checks.
        server.down = true
        val get = "mw_tv_get_code"
        // Each round shows a fresh dialog, fills the given fields, taps the button and waits for a
        // toast. For a get-code button, the button must stay enabled with its original label,
        // meaning no countdown started.
        fun refuse(d: BaseDialog, msg: String?, vararg f: Pair<String, String>, button: String = "mw_tv_confirm") {
            ShadowToast.reset()
            d.show(activity); idle()
            f.forEach { (id, v) -> d.type(id, v) }
            d.click(button)
            waitFor("toast") { toast() != null }
            msg?.let { assertEquals(it, toast()) }
            if (button == get) {
                assertTrue(d.findView<TextView>(get).isEnabled)
                assertEquals("获取验证码", d.text(get))
            }
            d.dismissAllowingStateLoss()
        }
        // Mobile given without a code: the code is checked before the password.
        refuse(MobileRegisterDialog(), "请输入验证码", "mw_et_mobile" to m)
        refuse(MobileRegisterDialog(), "请输入密码", "mw_et_mobile" to m, "mw_et_code" to "1")
        refuse(UsernameRegisterDialog(), "请输入用户名")
        refuse(RealNameDialog.newInstance(null, 0, true), "请输入身份证号", "mw_et_name" to "张三")
        refuse(ModifyPwdDialog(), "请输入原密码")
        refuse(BindMobileDialog.newInstance(2, null), "请输入手机号")
        // Asking for a code with no mobile is refused by the screen.
        refuse(ForgetPwdDialog(), "请输入手机号", button = get)
        // server down: any error, but no countdown
        refuse(ForgetPwdDialog(), null, "mw_et_mobile" to m, button = get)
    }
}
