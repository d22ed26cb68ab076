/*
 * Drives the plug-in's host-facing entry points end to end against the local server. The cases are
 * init and its retry, login asked during init, role reports and their signature, exit, destroy and
 * account switching. Every test starts from SdkTestSupport's cleared state. Results are read from
 * the server's recorded requests, plugin.events and the SDK's static config.
 */
package com.belnotra.sysdk.main

import android.content.Intent
import com.belnotra.sysdk.SdkTestSupport
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.ui.login.ExitGameDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.pay.PayDialogActivity
import com.belnotra.sysdk.ui.user.FloatHomeDialog
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadingDialog
import com.obvadex.union.api.RoleInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class PluginEntryTest : SdkTestSupport() {

    @Test
    fun initTakesTheServerSwitches() {
        // The server's payMode of 1 is expected to arrive as Config.PAY_MODE_H5 after init, along
        // with the app id.
        server.payMode = 1
        initSdk()
        assertEquals("10001", SdkConstants.APP_ID)
        assertTrue(Config.PAY_MODE_H5)
        assertFalse(Config.FORCE_REAL_NAME)
    }

    @Test
    fun initWithTheServerDownOffersARetryThatInits() {
        server.down = true
        plugin.onCreate(activity)
        // When init fails, a CommonDialog offers a retry and Config.initEntity stays null.
        // Confirming after the server is back must finish init.
        val retry = shown<CommonDialog>()
        assertNull(Config.initEntity)
        server.down = false
        retry.click("mw_tv_confirm")
        waitFor("init") { Config.initEntity != null }
    }

    @Test
    fun loginAskedBeforeInitEndsOpensTheLoginOnceInitIsDone() {
        plugin.onCreate(activity)
        plugin.login(activity)
        shown<LoginDialog>()
        // Both init runs show a loading dialog. Once all of them are gone, only one LoginDialog
        // may have been added.
        waitFor("both inits") { ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing } }
        assertEquals(1, activity.fragmentManager.fragments.count { it is LoginDialog })
    }

    @Test
    fun roleReportReachesTheServerSigned() {
        play()
        // Entering the game sends a type 3 report; a later role change sends type 4.
        plugin.onEnterGame(RoleInfo("7", "七服", "r1", "剑客", "30"))
        waitFor("role report") { server.roleReports.isNotEmpty() }
        val report = server.roleReports[0]
        assertEquals("3", report["type"])
        assertEquals("七服", report["serverName"])
        // The sign is the MD5 of these fields in this fixed order, joined as key=value with &,
        // with the client key appended directly after the last value. Here channel is empty, money
        // is 0 and vip is 1.
        val signed = "type=3&channel=&appid=10001&deviceID=${AppTool.getImei(activity)}&userID=1001&serverID=7&serverName=七服" +
            "&roleID=r1&roleName=剑客&roleLevel=30&money=0&vip=1test-client-key"
        assertEquals(MD5Util.md5(signed), report["sign"])
        // By now the pay center URL points at the server's pay/h5 path.
        assertEquals(server.baseUrl + "pay/h5", SdkConstants.PAY_CENTER_URL)
        // Empty fields in the change fall back to the role already reported: roleName stays while
        // the level moves to 31.
        plugin.onRoleInfoChange(RoleInfo("7", "", "", "", "31"))
        waitFor("second report") { server.roleReports.size == 2 }
        assertEquals("4", server.roleReports[1]["type"])
        assertEquals("剑客", server.roleReports[1]["roleName"])
    }

    @Test
    fun exitConfirmedEndsTheGame() {
        initSdk()
        plugin.exit(activity, null, null)
        shown<ExitGameDialog>().click("mw_tv_confirm")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun destroyReleasesTheFloatBallAndSdkActivities() {
        play()
        waitFor("float ball") { FloatViewManager.getInstance().floatView != null }
        // A pay activity is opened directly, so the test can check that onDestroy also finishes
        // SDK activities still open.
        val intent = Intent(activity, PayDialogActivity::class.java).putExtra(PayDialogActivity.KEY_PAY_PARAMS, PayParams())
        val pay = Robolectric.buildActivity(PayDialogActivity::class.java, intent).setup().get()
        plugin.onDestroy(activity)
        assertNull(FloatViewManager.getInstance().floatView)
        assertTrue(pay.isFinishing)
    }

    @Test
    fun switchAccountFromTheFloatHomeReportsOfflineAndRestarts() {
        play()
        DialogUtils.showFloatHomeDialog(activity)
        shown<FloatHomeDialog>().click("mw_switch_account")
        shown<CommonDialog>().click("mw_tv_confirm")
        // A confirmed switch reports the user offline exactly once, asks the host to restart, and
        // finishes the activity.
        waitFor("restart") { "restartApp" in plugin.events }
        assertEquals(1, server.offlineReports.size)
        assertNotNull(server.offlineReports[0]["app_uid"])
        assertTrue(activity.isFinishing)
    }
}
