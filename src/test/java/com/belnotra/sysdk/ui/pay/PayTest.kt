/*
 * Drives the SDK's pay screen under Robolectric, from a host pay call to the orders and events the
 * fixtures record. startPay runs the launching call, builds PayDialogActivity from the intent that
 * call started and keeps its controller, so it must run before any pause/resume in a test. The
 * view helpers find views by resource name through ResourceUtils.getViewId and idle after each
 * click, so assertions see what the click caused. Each test checks the screen, then the server's
 * orders or the plugin's events.
 */
package com.belnotra.sysdk.ui.pay

import android.app.DialogFragment
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.SdkTestSupport
import com.belnotra.sysdk.entity.PayParams
import com.belnotra.sysdk.entity.Voucher
import com.belnotra.sysdk.main.BelnoTraGame
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.real_name.CommonAntiAddictionDialog
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog2
import com.obvadex.union.api.PayInfo
import com.obvadex.union.api.RoleInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

class PayTest : SdkTestSupport() {

    /**
     * Reassigned by every startPay call, so after a second startPay, as in the refused-orders
     * test, pause and resume reach only the newest activity.
     */
    private lateinit var controller: ActivityController<PayDialogActivity>

    /**
     * Amount 6, extension "x", product p1 and the product name feed the order and H5 checks below,
     * where the amount comes back as 6f or as the string "6.0".
     */
    private fun payFromHost() =
        plugin.pay(activity, PayInfo("{\"amount\":6,\"extension\":\"x\",\"productID\":\"p1\",\"productNAME\":\"金币\"}"))

    /**
     * The launch call runs first because the activity is built from the intent it started;
     * waitInit is false only where the pay content is expected not to appear, as when the server
     * is down.
     */
    private fun startPay(waitInit: Boolean = true, start: () -> Unit = ::payFromHost): PayDialogActivity {
        start()
        // setup() takes the activity through create, start and resume, so its first resume happens
        // here.
        controller = Robolectric.buildActivity(PayDialogActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val pay = controller.get()
        if (waitInit) waitFor("pay init") { pay.shows("mw_ll_pay_content") }
        // let the first resume's query pass before any order exists
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return pay
    }

    private fun <T : View> PayDialogActivity.v(name: String): T = findViewById(ResourceUtils.getViewId(this, name))
    private fun PayDialogActivity.shows(name: String) = v<View>(name).visibility == View.VISIBLE
    private fun PayDialogActivity.text(name: String) = v<TextView>(name).text.toString()
    /**
     * Idling after the click lets the work the click posted run before the caller asserts.
     */
    private fun PayDialogActivity.tap(name: String) { v<View>(name).performClick(); idle() }

    // taps until done: a tap on the same view within 800 ms is ignored
    private fun PayDialogActivity.tapUntil(name: String, done: () -> Boolean) = waitFor(name) { tap(name); done() }

    /**
     * The row view handed to performItemClick is built from the adapter rather than taken from the
     * list's children, so choosing does not depend on which rows the ListView has laid out.
     */
    private fun PayDialogActivity.choose(position: Int) {
        val list = v<ListView>("mw_listView")
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    /**
     * Dialogs are found by a tag equal to their simple class name; the wait lasts until the
     * fragment's view exists, which the final !! relies on.
     */
    private inline fun <reified T : DialogFragment> PayDialogActivity.dialog(): T {
        val find = { fragmentManager.findFragmentByTag(T::class.java.simpleName) as T? }
        waitFor(T::class.java.simpleName) { find()?.view != null }
        return find()!!
    }

    /**
     * Only id, face value and the use flag vary; the vouchers test shows that a flag of 0 still
     * counts in the available number but cannot be selected.
     */
    private fun voucher(id: String, money: Int, use: Int) =
        Voucher(id, 0, 0, 0, money, 0f, 0, "", "长期有效", "", "", "满减", "", use, "", false)

    @Test
    fun nativePayCreatesAnOrderAndReportsTheQueryOnResume() {
        // With pay types 1 and 3, only the two QR rows show, as the next assertion checks in the
        // listed order.
        server.availablePayType = listOf(1, 3)
        play()
        val pay = startPay()
        assertEquals(listOf(false, true, false, true, false),
            listOf("mw_ll_wechat", "mw_ll_wechat_qr", "mw_ll_ali", "mw_ll_ali_qr", "mw_ll_plat_coin").map { pay.shows(it) })
        assertEquals("0张可用", pay.text("mw_tv_voucher_num"))
        pay.tap("mw_ll_ali_qr")
        pay.tap("mw_tv_pay")
        val web = pay.v<FrameLayout>("mw_fl_webView")
        waitFor("pay page") { web.childCount > 0 }
        val order = server.orders.single()
        assertEquals(6f, order.amount)
        assertEquals("金币", order.productName)
        // The page URL carries the order id the server assigned.
        assertEquals(server.baseUrl + "pay/page?order_id=" + order.orderId, shadowOf(web.getChildAt(0) as WebView).lastLoadedUrl)
        // MIXED_CONTENT_NEVER_ALLOW keeps the WebView from loading http content into an https
        // page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, (web.getChildAt(0) as WebView).settings.mixedContentMode)

        // Each pause/resume makes the screen query the order: while unpaid it reports a failure
        // and stays open; after markPaid, the next resume reports success and finishes.
        controller.pause().resume()
        waitFor("unpaid") { "payFailed:订单未支付" in plugin.events }
        assertFalse(pay.isFinishing)
        server.markPaid(order.orderId)
        controller.pause().resume()
        waitFor("paid") { "paySuccess" in plugin.events }
        assertTrue(pay.isFinishing)
        // drop(1) skips the one event recorded before paying, so the equality proves these were
        // the only two pay reports.
        assertEquals(listOf("payFailed:订单未支付", "paySuccess"), plugin.events.drop(1))
    }

    @Test
    fun vouchersLowerTheAmountAndPlatformCoinNeedsEnoughMoney() {
        server.availablePayType = listOf(4, 10)
        server.vouchers = listOf(voucher("a", 2, 1), voucher("b", 10, 1), voucher("c", 3, 0))
        play()
        // A balance of 5 is below the price of 6, so the coin row starts disabled.
        server.account("player1")!!.platformMoney = 5
        val pay = startPay()
        assertEquals("3张可用", pay.text("mw_tv_voucher_num"))
        assertFalse(pay.v<View>("mw_ll_plat_coin").isEnabled)
        // Paying from this state only shows a toast and sends no order, as the empty order list
        // checks.
        pay.tap("mw_tv_pay")
        assertEquals("请安装最新版微信", toast())
        assertTrue(server.orders.isEmpty())

        pay.tap("mw_ll_voucher")
        pay.tap("mw_tv_use_voucher")
        assertEquals("请选择要使用的代金券", toast())
        // Voucher c has a use flag of 0, so choosing it leaves 0 chosen; voucher a at index 0 then
        // gives 1 chosen worth ¥2.
        pay.choose(2)
        assertTrue(pay.text("mw_tv_select_voucher_tips").startsWith("已选择0张"))
        pay.choose(0)
        assertEquals("已选择1张，可抵扣¥2", pay.text("mw_tv_select_voucher_tips"))
        // Using a leaves 6 - 2 = ¥4.0, within the balance of 5, which enables the coin row.
        pay.tapUntil("mw_tv_use_voucher") { pay.text("mw_tv_need_pay_amount") == "¥4.0" }
        assertTrue(pay.v<View>("mw_ll_plat_coin").isEnabled)

        pay.tapUntil("mw_ll_voucher") { pay.shows("mw_fl_voucher") }
        pay.choose(1)
        // Voucher b is worth 10, more than the price of 6, so the amount due stops at ¥0 while the
        // voucher money shows the face value ¥10.
        pay.tapUntil("mw_tv_use_voucher") { pay.text("mw_tv_need_pay_amount") == "¥0" }
        assertEquals("¥10", pay.text("mw_tv_voucher_money"))
    }

    @Test
    fun theVoucherInUseSetsAnExactAmountTheCoinRuleAndTheCoupon() {
        server.availablePayType = listOf(4, 3, 10)
        server.vouchers = listOf(voucher("a", 2, 1), voucher("d", 5, 1))
        play()
        server.account("player1")!!.platformMoney = 6
        // origPrice 9.9 gives a price with cents for the exact-amount checks.
        val pay = startPay { BelnoTraGame.pay(activity, PayParams().apply { origPrice = 9.9f }, null) }
        pay.tap("mw_ll_voucher")
        pay.choose(1)
        // Voucher d (5) leaves 9.9 - 5 = ¥4.9, within the balance of 6, so the coin row is enabled
        // and then chosen.
        pay.tapUntil("mw_tv_use_voucher") { pay.text("mw_tv_need_pay_amount") == "¥4.9" }
        assertTrue(pay.v<View>("mw_ll_plat_coin").isEnabled)
        pay.tap("mw_ll_plat_coin")

        pay.tapUntil("mw_ll_voucher") { pay.shows("mw_fl_voucher") }
        pay.choose(0)
        pay.tapUntil("mw_tv_use_voucher") { pay.shows("mw_ll_pay_content") }
        // Swapping to voucher a (2) leaves ¥7.9, above the balance of 6, so the coin row is
        // disabled again.
        assertEquals("¥7.9", pay.text("mw_tv_need_pay_amount"))
        assertFalse(pay.v<View>("mw_ll_plat_coin").isEnabled)

        // another voucher chosen, then back without using it
        pay.tapUntil("mw_ll_voucher") { pay.shows("mw_fl_voucher") }
        // d is only chosen: mw_iv_voucher_back leaves the list without applying it.
        pay.choose(1)
        pay.tap("mw_iv_voucher_back")
        pay.tap("mw_ll_wechat_qr")
        pay.tap("mw_tv_pay")
        waitFor("order") { server.orders.isNotEmpty() }
        // The order carries 7.9 and coupon a, the voucher last applied, not d, which was chosen
        // afterwards.
        assertEquals(listOf(7.9f, "a"), server.orders.single().run { listOf(amount, couponId) })
    }

    @Test
    fun failedPayInitOffersReload() {
        play()
        // With the server down, pay init fails, so startPay must not wait for the pay content.
        server.down = true
        val pay = startPay(waitInit = false)
        // The state text offers a reload; once the server is back, tapping it loads the content
        // and hides the state text.
        waitFor("failure") { pay.text("mw_tv_state") == "加载失败，点击重新加载" }
        assertFalse(pay.shows("mw_ll_pay_content"))
        server.down = false
        pay.tap("mw_tv_state")
        waitFor("reload") { pay.shows("mw_ll_pay_content") }
        assertFalse(pay.shows("mw_tv_state"))
    }

    @Test
    fun refusedOrdersShowAntiAddictionOrRealNameAuth() {
        play()
        // With antiAddictionPay set, tapping pay shows the refusal in CommonAntiAddictionDialog.
        server.antiAddictionPay = true
        val first = startPay()
        first.tap("mw_tv_pay")
        assertEquals("根据防沉迷规定，未成年人暂不能充值", first.dialog<CommonAntiAddictionDialog>().text("mw_tv_msg"))

        server.antiAddictionPay = false
        // With name authentication required instead, CommonDialog2 appears and its confirm opens
        // RealNameDialog; neither case leaves an order on the server.
        server.nameAuthEnabled = 1
        // A second startPay builds a new activity and replaces controller.
        val second = startPay()
        second.tap("mw_tv_pay")
        val auth = second.dialog<CommonDialog2>()
        assertEquals("去认证", auth.text("mw_tv_confirm"))
        auth.click("mw_tv_confirm")
        second.dialog<RealNameDialog>()
        assertTrue(server.orders.isEmpty())
    }

    @Test
    fun h5PayOpensThePayCenterWithASignedUrl() {
        // payMode 1 switches to the H5 flow: pay shows PayDialog in the current activity and
        // starts no new one, as the null check below shows.
        server.payMode = 1
        play()
        plugin.onEnterGame(RoleInfo("7", "七服", "r1", "剑客", "30"))
        // Waiting for the server to receive the role report means onEnterGame has been handled
        // before pay builds the URL from the role fields.
        waitFor("role report") { server.roleReports.isNotEmpty() }
        payFromHost()
        val web = shown<PayDialog>().findView<FrameLayout>("mw_fl_webView").getChildAt(0) as WebView
        assertNull(shadowOf(activity).nextStartedActivity)
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url.startsWith(server.baseUrl + "pay/h5?"))
        val q = Uri.parse(url)
        // The query echoes the pay data and role info; the amount is the float 6 printed as "6.0".
        assertEquals(listOf("6.0", "p1", "金币", "r1", "剑客", "7", "七服", "x"),
            listOf("amount", "productID", "productNAME", "roleID", "roleNAME", "serverID", "serverNAME", "extension").map { q.getQueryParameter(it) })
        // A real HTTP request to that URL must get 200 from the test server.
        assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)
    }
}
