/*
 * Builds a single HTML block from the small-account info. It includes notice 1 unless it was
 * already shown today, plus any notice 2 and notice 3 entries whose ids have not been recorded.
 * After rendering, it stores today for notice 1 and records the shown ids. Reopening the dialog
 * later the same day therefore shows only notice 2 and 3 entries that were added since.
 */
package com.belnotra.sysdk.ui.user

import android.text.Html
import android.widget.TextView
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.PreferencesHelper

/**
 * 小号公告：公告1每天显示一次，公告2、公告3每条只显示一次
 */
class NoticeDialog : BaseDialog() {

    companion object {
        fun newInstance() = NoticeDialog()
    }

    override fun getLayoutName() = "mw_notice"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_close") { dismissAllowingStateLoss() }
    }

    override fun initData() {
        // Without small-account info, the content stays unset and nothing is recorded.
        val info = UserHelper.getSmallUserInfo() ?: return
        val notice1 = info.notice_info1?.takeIf { PreferencesHelper.isShowNotice1() }
        val ids2 = PreferencesHelper.getNotice2Ids()
        val ids3 = PreferencesHelper.getNotice3Ids()
        val notices2 = info.notice_info2.orEmpty().filterNot { ids2.contains(it.id) }
        val notices3 = info.notice_info3.orEmpty().filterNot { ids3.contains(it.id) }
        // The order is notice 1, then notice 2 entries, then notice 3 entries. Each has a bold
        // title, and entries are separated by a blank line.
        val notices = listOfNotNull(notice1) + notices2 + notices3
        findView<TextView>("mw_tv_content").text =
            Html.fromHtml(notices.joinToString("<br><br>") { "<b>${it.title}</b><br>${it.content}" })
        // Today's date is stored only when notice 1 was actually included.
        if (notice1 != null) {
            PreferencesHelper.setShowNotice1()
        }
        PreferencesHelper.addNoticeIds(notices2.map { it.id }, notices3.map { it.id })
    }
}
