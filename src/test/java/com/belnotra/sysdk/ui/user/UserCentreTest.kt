/*
 * Exercises the float ball and the user-centre dialogs it leads to, under Robolectric. The ball is
 * read afresh from FloatViewManager's singleton, moved with synthetic touch events and tapped to
 * open FloatHomeDialog. The home and account helpers open a dialog through DialogUtils and click
 * one entry, after which shown finds the screen that entry opened. Rows are read by building views
 * from a list's adapter once it holds enough rows, since content arrives from the server. The
 * LoadMoreListView test instead drives that view alone through measure and layout.
 */
package com.belnotra.sysdk.ui.user

import android.content.ClipboardManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.SdkTestSupport
import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.manager.FloatViewManager
import com.belnotra.sysdk.server.SdkServer
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.ui.login.RealNameDialog
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadMoreListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class UserCentreTest : SdkTestSupport() {

    /**
     * A getter, so each use reads the current float view; it is null until one is shown, hence the
     * safe calls while waiting for it.
     */
    private val ball get() = FloatViewManager.getInstance().floatView

    // x, y on the screen; the finger stays on the ball, whose window follows it
    private fun touch(action: Int, x: Float, y: Float) = MotionEvent.obtain(0, 0, action, x, y, 0)
        .let { it.offsetLocation(10 - x, 10 - y); ball.mFloatLayout.dispatchTouchEvent(it); it.recycle() }

    /**
     * Waits until the adapter has more than i rows, then builds row i with no recycled view and
     * reads its TextView by name, mw_tv_title unless another is given.
     */
    private fun BaseDialog.row(i: Int, name: String = "mw_tv_title"): String {
        val list = findView<ListView>("mw_listView")
        waitFor("row $i") { list.adapter != null && list.adapter.count > i }
        return list.adapter.getView(i, null, list).findViewById<TextView>(ResourceUtils.getViewId(activity, name)).text.toString()
    }

    /**
     * Visibility of the mw_view_dot marker on the first row.
     */
    private fun ListView.dot() = adapter.getView(0, null, this)
        .findViewById<View>(ResourceUtils.getViewId(activity, "mw_view_dot")).visibility

    /**
     * Opens the home dialog and clicks one entry; callers then use shown for the dialog it opened.
     */
    private fun home(entry: String) {
        DialogUtils.showFloatHomeDialog(activity)
        shown<FloatHomeDialog>().click(entry)
    }

    private fun account(entry: String) {
        DialogUtils.showAccountDialog(activity)
        shown<AccountDialog>().click(entry)
    }

    @Test
    fun floatBallAfterLoginDragsTapsAndHides() {
        play()
        waitFor("float ball") { ball?.mFloatLayout?.isAttachedToWindow == true }
        val w = ball.screenWidth
        // The drag runs from x 10 to w - 30 at a fixed height.
        touch(MotionEvent.ACTION_DOWN, 10f, 100f)
        touch(MotionEvent.ACTION_MOVE, w - 30f, 100f)
        touch(MotionEvent.ACTION_UP, w - 30f, 100f)
        // The 2 s idle lets the ball settle: it ends on the right, with x at w minus half its
        // measured width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(ball.mIsLeft)
        assertEquals(w - ball.mFloatLayout.measuredWidth / 2, ball.layoutParams.x)
        assertNull("a sideways drag is no tap", find<FloatHomeDialog>())

        // A move of 4 px each way between down and up still counts as a tap and opens the home
        // dialog, unlike the long drag above.
        touch(MotionEvent.ACTION_DOWN, w - 30f, 100f)
        touch(MotionEvent.ACTION_UP, w - 26f, 104f)
        val home = shown<FloatHomeDialog>()
        assertEquals("用户名：player1", home.text("mw_tv_username"))
        // "去绑定" shows while the user has no mobile number.
        assertEquals("去绑定", home.text("mw_tv_mobile"))
        // Hiding needs the confirm in CommonDialog; after that, the ball's layout leaves the
        // window and the home dialog closes.
        home.click("mw_tv_hide_float")
        shown<CommonDialog>().click("mw_tv_confirm")
        assertFalse(ball.mFloatLayout.isAttachedToWindow)
        assertNull(find<FloatHomeDialog>())

        UserHelper.getUserInfo()!!.mobile = "13812345678"
        DialogUtils.showFloatHomeDialog(activity)
        // A stored mobile of 13812345678 shows masked as 138****5678, keeping the first three and
        // the last four digits.
        assertEquals("138****5678", shown<FloatHomeDialog>().text("mw_tv_mobile"))
    }

    @Test
    fun noFloatBallWhenTheServerTurnsItOff() {
        // With the server's isDisplayBuoy at "0", showFloatView creates no ball.
        server.isDisplayBuoy = "0"
        initSdk()
        FloatViewManager.getInstance().showFloatView(activity)
        assertNull(ball)
    }

    @Test
    fun redPointForANewActivityClearsOnceTheTopActivityIsRead() {
        play()
        // The ball's red point, hasNewActivity and mw_iv_new on the home dialog all report the new
        // activity here.
        waitFor("red point") { ball?.mViewRedPoint?.visibility == View.VISIBLE }
        assertTrue(SdkRepositoryInterface.getInstance().hasNewActivity())
        DialogUtils.showFloatHomeDialog(activity)
        val home = shown<FloatHomeDialog>()
        assertEquals(View.VISIBLE, home.findView<View>("mw_iv_new").visibility)
        home.click("mw_fl_activity")

        val list = shown<ActivityDialog>()
        assertEquals("开服活动", list.row(0))
        assertEquals("公告", list.row(1))
        // The first row, the new activity, carries the dot until it is read.
        assertEquals(View.VISIBLE, list.findView<ListView>("mw_listView").dot())
        list.chooseItem("mw_listView", 0)

        val detail = shown<ActivityDetailDialog>()
        waitFor("title") { detail.text("mw_tv_activity_title") == "开服活动" }
        // Opening that activity's detail hides the ball's red point and clears hasNewActivity.
        waitFor("red point hidden") { ball.mViewRedPoint.visibility != View.VISIBLE }
        assertFalse(SdkRepositoryInterface.getInstance().hasNewActivity())

        detail.dismissAllowingStateLoss()
        DialogUtils.showActivityDialog(activity)
        val again = shown<ActivityDialog>().findView<ListView>("mw_listView")
        // A fresh list shows the dot INVISIBLE once the read state comes back from the server,
        // hence the wait.
        waitFor("read on the server") { again.adapter.count > 0 && again.dot() == View.INVISIBLE }
    }

    @Test
    fun accountEntriesOpenTheirScreens() {
        play()
        account("mw_ll_bind_mobile")
        shown<BindMobileDialog>().dismissAllowingStateLoss()
        account("mw_ll_real_name")
        shown<RealNameDialog>().dismissAllowingStateLoss()
        account("ll_tv_modify_pwd")
        shown<ModifyPwdDialog>()
    }

    @Test
    fun contentScreensShowTheServersContent() {
        play()
        home("mw_tv_gift")
        shown<GiftListDialog>().apply {
            assertEquals("新手礼包", row(0))
            chooseItem("mw_listView", 0)
        }
        val gift = shown<GiftDetailDialog>()
        // The code loads after the dialog shows; it must be eight uppercase hex characters, and
        // mw_tv_copy puts the same text on the clipboard.
        waitFor("gift code") { gift.text("mw_tv_code").isNotEmpty() }
        val code = gift.text("mw_tv_code")
        assertTrue(code, code.matches(Regex("[0-9A-F]{8}")))
        gift.click("mw_tv_copy")
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(code, clip.getItemAt(0).text.toString())
        assertEquals("复制成功", toast())
        gift.dismissAllowingStateLoss()

        home("mw_tv_kaifu")
        shown<KaiFuDialog>().apply {
            assertEquals("1服", row(0))
            // A server row shows its name as the title and its opening time in mw_tv_content.
            assertEquals("2024-01-01 10:00", row(0, "mw_tv_content"))
            dismissAllowingStateLoss()
        }
        home("mw_tv_fanli")
        val fanli = shown<FanLiDialog>()
        waitFor("rebate") { fanli.text("mw_tv_content").contains("充值后可在游戏盒子申请返利。") }
        // The rebate text comes from HTML: its words appear but no "<p>" tag does, so the markup
        // is rendered rather than shown raw.
        assertFalse(fanli.text("mw_tv_content").contains("<p>"))
        fanli.dismissAllowingStateLoss()
        home("mw_tv_feedback")
        shown<QuestionDialog>().apply {
            assertEquals("忘记密码怎么办？", row(0))
            dismissAllowingStateLoss()
        }

        account("mw_ll_pay_list")
        shown<PayListDialog>().apply {
            // With no orders, the pay list shows mw_tv_no_data.
            waitFor("no data") { findView<View>("mw_tv_no_data").visibility == View.VISIBLE }
            assertEquals("暂无数据", text("mw_tv_no_data"))
            dismissAllowingStateLoss()
        }
        // no SDK-free way to add an order: the stand-in keeps it
        (server.orders as MutableList) += SdkServer.Order("BN1", server.account("player1")!!.uid, "1", "60元宝", 6f)
        account("mw_ll_pay_list")
        shown<PayListDialog>().apply {
            // Once an order exists, the row title is the product name, two spaces, then ￥ with the
            // amount as a float; the content starts with the unpaid state.
            assertEquals("60元宝  ￥6.0", row(0))
            assertTrue(row(0, "mw_tv_content").startsWith("未支付"))
        }
    }

    @Test
    fun loadMoreListFooterStates() {
        val lv = LoadMoreListView(activity)
        var loads = 0
        lv.setOnLoadMoreListener { loads++ }
        lv.adapter = SimpleListAdapter(activity, "mw_item_text", mutableListOf("a")) { _, _ -> }
        // requestLayout makes the next measure and layout actually run even with unchanged specs;
        // with a width of exactly 600 and a height of at most 4000, the one row fits and layout
        // reaches the bottom.
        val lay = {
            lv.requestLayout()
            lv.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.AT_MOST))
            lv.layout(0, 0, 600, lv.measuredHeight)
        }
        lay()
        // The first layout reaches the bottom and loads once; setLoadCompleted lets the next
        // layout load again, and loadMoreEnd stops loads and shows mTvEmpty instead of the loading
        // row.
        assertEquals("bottom reached", 1, loads)
        lv.setLoadCompleted(); lay()
        assertEquals(2, loads)
        lv.loadMoreEnd(); lay()
        assertEquals("no loads after the end", 2, loads)
        assertEquals(View.VISIBLE, lv.mTvEmpty.visibility)
        assertEquals(View.GONE, lv.mLlLoading.visibility)

        // loadMoreError swaps the end text for mTvError, and tapping it loads again and brings the
        // loading row back.
        lv.loadMoreError()
        assertEquals(View.VISIBLE, lv.mTvError.visibility)
        assertEquals(View.GONE, lv.mTvEmpty.visibility)
        lv.mTvError.performClick()
        assertEquals(3, loads)
        assertEquals(View.VISIBLE, lv.mLlLoading.visibility)
        assertEquals(View.GONE, lv.mTvError.visibility)
    }

    @Test
    fun launchAppWithoutTheBoxOpensTheBoxUrl() {
        // With jumpType 1, the launch entry starts an activity for the base URL plus "box".
        server.jumpType = 1
        initSdk()
        val box = server.baseUrl + "box"
        home("mw_tv_launch_app")
        assertEquals(box, shadowOf(activity).nextStartedActivity.dataString)
        find<FloatHomeDialog>()!!.dismissAllowingStateLoss()
        // Idling lets the dismissal finish before the home dialog is shown again.
        idle()
        // With IS_TO_MWSY false, the same entry first asks in CommonDialog and starts the box URL
        // only after confirm.
        Config.IS_TO_MWSY = false
        home("mw_tv_launch_app")
        assertNull(shadowOf(activity).nextStartedActivity)
        shown<CommonDialog>().apply {
            assertEquals("确认下载魔玩助手？", text("mw_tv_msg"))
            click("mw_tv_confirm")
        }
        assertEquals(box, shadowOf(activity).nextStartedActivity.dataString)
    }
}
