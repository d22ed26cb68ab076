/*
 * Base for tests that drive the SDK through a real activity under Robolectric. startGame starts an
 * SdkServer and clears the SDK's global state: the logged-in user, the init result, the host
 * callbacks, the float view and the new-activity flag. Only then does it build the activity and
 * the plug-in, so each test begins uninitialised and logged out. The helpers step through init,
 * sign-up and alt login, and every wait pumps the main looper because replies are delivered there.
 * Dialog lookups go by each DialogFragment's simple class name used as its tag.
 */
package com.belnotra.sysdk

import android.app.Activity
import android.app.DialogFragment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.server.SdkServer
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.LoginDialog
import com.belnotra.sysdk.ui.login.SmallUsernameDialog
import com.belnotra.sysdk.ui.login.UsernameRegisterDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DialogUtils
import com.obvadex.union.impl.EGameBelnoTraSDKPlugin
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * A game activity with the plug-in created as the union host does, against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestSupport {
    lateinit var server: SdkServer
    lateinit var activity: Activity
    lateinit var plugin: EGameBelnoTraSDKPlugin

    @Before
    fun startGame() {
        // Retrofit delivers callbacks on the main looper, as on a device
        System.setProperty("java.vm.name", "Dalvik")
        server = SdkServer.start()
        server.reset()
        UserHelper.logout()
        Config.initEntity = null
        CallbackManager.instance.apply { loginCallback = null; payCallback = null; switchAccountCallback = null }
        FloatViewManager.getInstance().release()
        SdkRepositoryInterface.getInstance().hasNewActivity = false
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin = EGameBelnoTraSDKPlugin(activity)
    }

    fun initSdk() {
        plugin.onCreate(activity)
        // Init counts as finished only once Config.initEntity is set, which is why startGame nulls
        // it first.
        waitFor("init") { Config.initEntity != null }
    }

    /** Registers an account through the register screen after the plug-in's login; the alt list is then on screen. */
    fun signUp(username: String = "player1", pwd: String = "secret1"): SmallUsernameDialog {
        initSdk()
        plugin.login(activity)
        // The login dialog opened by the plug-in is dismissed so that the register screen is the
        // only dialog up.
        shown<LoginDialog>().dismissAllowingStateLoss()
        DialogUtils.showUsernameRegDialog(activity)
        shown<UsernameRegisterDialog>().run {
            type("mw_et_username", username)
            type("mw_et_pwd", pwd)
            click("mw_tv_confirm")
        }
        // After a successful register the alt list opens; its type is inferred from the return
        // type, SmallUsernameDialog.
        return shown()
    }

    /** Signs up and plays as the first alt account, until the host is told of the login. */
    fun play() {
        signUp().chooseItem("mw_listView", 0)
        // The host is told of a login only after an alt is chosen. plugin.events records the host
        // calls as strings, and a login shows up as an entry starting with loginSuccess.
        waitFor("host login") { plugin.events.any { it.startsWith("loginSuccess") } }
    }

    /**
     * Runs main-looper tasks that fall due within 100 ms of looper time, which also moves delayed
     * work such as countdowns forward.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun waitFor(what: String, done: () -> Boolean) {
        // The 10 s deadline is wall-clock time while idle advances looper time. Replies come from
        // other threads, so the short sleep gives them real time to post back.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            idle()
            Thread.sleep(5)
        }
    }

    /**
     * Returns null when no fragment has that tag.
     */
    inline fun <reified T : DialogFragment> find(): T? =
        activity.fragmentManager.findFragmentByTag(T::class.java.simpleName) as T?

    inline fun <reified T : DialogFragment> shown(): T {
        // A dialog counts as shown only once its view exists, so callers can read and tap its
        // views straight away.
        waitFor(T::class.java.simpleName) { find<T>()?.view != null }
        return find()!!
    }

    /**
     * Text of the most recent toast, or null if none has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun BaseDialog.type(name: String, text: String) = findView<EditText>(name).setText(text)

    fun BaseDialog.text(name: String) = findView<TextView>(name).text.toString()

    fun BaseDialog.click(name: String) {
        // performClick runs the handler at once, and idle then lets anything it posted run.
        findView<View>(name).performClick()
        idle()
    }

    fun BaseDialog.chooseItem(name: String, position: Int) {
        val list = findView<ListView>(name)
        // Rows may arrive with a server reply, so wait until the adapter exists and holds the row.
        waitFor("row $position of $name") { list.adapter != null && list.adapter.count > position }
        // The row view comes from the adapter, since the list may have no laid-out children;
        // performItemClick then reaches the list's item click listener.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }
}
