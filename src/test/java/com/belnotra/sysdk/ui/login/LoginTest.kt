/*
 * Walks the login screens as a player would. The tests cover password login and its checks, back
 * to cancel, auto-login from a saved account, creating and choosing alts, code login, notices, the
 * service and agreement texts, and the saved-account popup. Each test opens its screen through the
 * plug-in or DialogUtils and taps views by resource name. It then checks toasts, server accounts,
 * plugin.events and the account store read through dao. registered() leaves one saved account with
 * nobody logged in, the start state for the auto-login cases.
 */
package com.belnotra.sysdk.ui.login

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import com.belnotra.sysdk.SdkTestSupport
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.database.UserInfoDao
import com.belnotra.sysdk.entity.NoticeEntity
import com.belnotra.sysdk.entity.UserInfoDaoEntity
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.user.NoticeDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : SdkTestSupport() {

    /**
     * Opens a UserInfoDao on the activity, runs the block, closes the database and returns the
     * block's result.
     */
    private fun <R> dao(use: UserInfoDao.() -> R) = UserInfoDao(activity).run { use().also { closeDataBase() } }
    /**
     * Maps each stored username to its stored password, so "" means no password was kept.
     */
    private fun stored() = dao { getUserInfoList() }.associate { it.username to it.pwd }

    /** Registers player1/secret1 (stored), then logs out with no dialog left. */
    private fun registered() {
        signUp().dismissAllowingStateLoss()
        UserHelper.logout()
        // Lets the dismissal and logout settle before the test goes on.
        idle()
    }

    /** The SDK drops taps on one view less than 800 ms (wall clock) apart. */
    private fun BaseDialog.clickAgain(name: String) {
        val t = System.currentTimeMillis()
        // The guard reads the system clock, so idling the looper alone would not get past it; this
        // waits real time, a margin past the limit.
        waitFor("tap guard") { System.currentTimeMillis() - t > 850 }
        click(name)
    }

    /**
     * Counts host login calls, each recorded as loginSuccess: followed by an id.
     */
    private fun hostLogins() = plugin.events.count { it.startsWith("loginSuccess:") }

    @Test
    fun passwordLoginReachesTheHostAfterAnAlt() {
        registered()
        // With no saved account, login opens the password form rather than auto-login.
        dao { deleteByName("player1") }
        plugin.login(activity)
        val login = shown<LoginDialog>()
        login.click("mw_tv_login")
        // An empty username is refused with a toast before any request is sent.
        assertEquals("请输入账号", toast())
        login.type("mw_et_username", "player1")
        login.type("mw_et_pwd", "wrong12")
        login.clickAgain("mw_tv_login")
        // A wrong password reaches the server. Its message is shown as a toast and the login
        // dialog stays open.
        waitFor("server message") { toast() == "账号或密码错误" }
        assertTrue(login.isAdded)
        login.type("mw_et_pwd", "secret1")
        login.clickAgain("mw_tv_login")
        shown<LoginSuccessDialog>()
        shown<SmallUsernameDialog>().chooseItem("mw_listView", 0)
        waitFor("host login") { hostLogins() == 1 }
        // The host receives exactly one event, and its id carries the user id 1001.
        assertEquals(listOf("loginSuccess:belnotra_1001"), plugin.events)
        // Password login saves the typed password against the username.
        assertEquals(mapOf("player1" to "secret1"), stored())
    }

    @Test
    fun backOnLoginTellsTheHostItWasCancelled() {
        initSdk()
        plugin.login(activity)
        val login = shown<LoginDialog>()
        // Back is sent as a key event to the dialog itself. The host hears of the cancel and the
        // dialog is removed.
        login.dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(listOf("loginFailed:onLoginCancel"), plugin.events)
        assertNull(find<LoginDialog>())
    }

    @Test
    fun storedAccountAutoLogsInUnlessSwitched() {
        registered()
        plugin.login(activity)
        // A saved account opens AutoLoginDialog. Switching account drops to the login form, filled
        // with the saved name.
        shown<AutoLoginDialog>().click("mw_tv_switch_account")
        val login = shown<LoginDialog>()
        assertEquals("player1", login.text("mw_et_username"))
        login.dismissAllowingStateLoss()
        // Left alone, auto-login goes on to the success dialog and logs the saved user in.
        plugin.login(activity)
        shown<AutoLoginDialog>()
        shown<LoginSuccessDialog>()
        assertEquals("player1", UserHelper.getUserInfo()?.username)
    }

    @Test
    fun altIsCreatedByNameAndPlayed() {
        val alts = signUp()
        alts.click("mw_tv_add_small_username")
        val add = shown<AddSmallUsernameDialog>()
        // An empty alt name is refused with a toast.
        add.click("mw_tv_confirm")
        assertEquals("请输入小号名称", toast())
        add.type("mw_et_nick_name", "二号")
        add.clickAgain("mw_tv_confirm")
        val list = alts.findView<ListView>("mw_listView")
        // The list reloads once the server has created the alt, which lands at row 1.
        waitFor("new alt") { list.adapter.count == 2 }
        alts.chooseItem("mw_listView", 1)
        waitFor("host login") { hostLogins() == 1 }
        // The server now records alt 2 as the account's current alt.
        assertEquals("2", server.account("player1")!!.currentAlt)
    }

    @Test
    fun firstAltOfAUserWithNoAltListIsShown() {
        signUp().dismissAllowingStateLoss()
        // The logged-in user is replaced with a copy whose alt list is null; adding an alt must
        // still fill the screen with two rows.
        UserHelper.loginSuccess(UserHelper.getUserInfo()!!.copy(list = null))
        idle()
        DialogUtils.showSmallUsernameDialog(activity)
        val alts = shown<SmallUsernameDialog>()
        alts.click("mw_tv_add_small_username")
        shown<AddSmallUsernameDialog>().run { type("mw_et_nick_name", "二号"); click("mw_tv_confirm") }
        val list = alts.findView<ListView>("mw_listView")
        waitFor("new alt") { list.adapter?.count == 2 }
    }

    @Test
    fun codeLoginThenAutoLoginByToken() {
        registered()
        // The server account gets a mobile so that code login can find player1 by that number.
        server.account("player1")!!.mobile = "13800000000"
        DialogUtils.showLoginDialog(activity)
        shown<LoginDialog>().click("mw_tv_to_verify_login")
        val code = shown<VerifyCodeLoginDialog>()
        code.type("mw_et_mobile", "13800000000")
        code.click("mw_tv_get_code")
        waitFor("code") { server.lastCode("13800000000") != null }
        // lastCode returns the code the server generated for that number.
        code.type("mw_et_code", server.lastCode("13800000000")!!)
        code.click("mw_tv_login")
        shown<LoginSuccessDialog>().dismissAllowingStateLoss()
        // Code login stores the account with an empty password.
        assertEquals(mapOf("player1" to ""), stored())
        // no password stored: auto login goes by token
        UserHelper.logout()
        plugin.login(activity)
        shown<AutoLoginDialog>()
        shown<LoginSuccessDialog>()
        assertEquals("player1", UserHelper.getUserInfo()?.username)
    }

    @Test
    fun noticeOneShowsOncePerDay() {
        server.notice1 = NoticeEntity("1", "每日公告", "a")
        server.notices2 += NoticeEntity("21", "维护公告", "b")
        // play logs in once, and that login shows both notices in one dialog.
        play()
        val first = shown<NoticeDialog>()
        assertTrue(first.text("mw_tv_content").run { contains("每日公告") && contains("维护公告") })
        first.click("mw_iv_close")
        // A new notice 2 arrives after the first dialog was closed. On the next login only it
        // shows: notice 1 is done for the day and id 21 is already seen.
        server.notices2 += NoticeEntity("22", "新区公告", "c")
        DialogUtils.showSmallUsernameDialog(activity)
        shown<SmallUsernameDialog>().chooseItem("mw_listView", 0)
        waitFor("second login") { hostLogins() == 2 }
        // Each notice shows as its title and text separated by a newline.
        assertEquals("新区公告\nc", shown<NoticeDialog>().text("mw_tv_content"))
    }

    @Test
    fun agreementAndServiceShowServerText() {
        // The QQ number comes with init, so it is set before initSdk runs.
        server.qq = "12345"
        initSdk()
        plugin.login(activity)
        val login = shown<LoginDialog>()
        login.click("mw_tv_kf")
        assertEquals("客服QQ：12345", shown<KfDialog>().text("mw_tv_qq"))
        login.click("mw_tv_to_register")
        shown<MobileRegisterDialog>().click("mw_tv_agreement")
        val agreement = shown<UserAgreementDialog>()
        // The agreement text arrives after the dialog opens, so it is waited for.
        waitFor("agreement") { agreement.text("mw_tv_content").contains("请遵守游戏规则") }
    }

    @Test
    fun accountPopupFillsAndDeletes() {
        // amy's login time "2" is later than bob's "1", so her name fills the form first.
        listOf("amy" to "2", "bob" to "1").forEach { (n, t) ->
            dao { insert(UserInfoDaoEntity().apply { username = n; pwd = "pw_$n"; lastLoginTime = t }) }
        }
        DialogUtils.showLoginDialog(activity)
        val login = shown<LoginDialog>()
        assertEquals("amy", login.text("mw_et_username"))
        login.click("mw_iv_username_more")
        // The popup is reached through the application's most recently shown popup window.
        val popup = shadowOf(activity.application).latestPopupWindow
        // names read dark on a light background
        assertEquals(Color.WHITE, (popup.background as GradientDrawable).color!!.defaultColor)
        val list = popup.contentView as ListView
        // Choosing row 1 fills in bob's name and password and closes the popup.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        idle()
        assertEquals("bob", login.text("mw_et_username"))
        assertEquals("pw_bob", login.text("mw_et_pwd"))
        assertFalse(popup.isShowing)
        // Row 0 is still amy, and tapping its delete icon removes her from the store, leaving bob.
        list.adapter.getView(0, null, list)
            .findViewById<View>(ResourceUtils.getViewId(activity, "mw_iv_delete")).performClick()
        assertEquals(mapOf("bob" to "pw_bob"), stored())
    }
}
