/*
 * Paged activity list. initData loads page 1, and each load-more callback requests the page after
 * the last one that succeeded, appending its results to the same adapter list. The page field
 * advances only inside the success block, so a failed load-more asks for the same page again next
 * time. Tapping a row opens its detail dialog and closes this one. Back reopens the floating home
 * dialog.
 */
package com.belnotra.sysdk.ui.user

import android.view.View
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DateFormatUtils
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.utils.ResourceUtils
import com.belnotra.sysdk.widget.LoadMoreListView

/**
 * 活动列表：第1页先列置顶活动，滑到底部加载下一页
 */
class ActivityDialog : BaseDialog() {

    private val listView: LoadMoreListView by lazy { findView("mw_listView") }
    /**
     * Number of the last page that loaded successfully. It is 1 before any response arrives.
     */
    private var page = 1

    private val adapter by lazy {
        SimpleListAdapter(mActivity, "mw_item_activity", arrayListOf<ActivityEntity>()) { view, item ->
            view.textView("mw_tv_title").text = item.title
            // Entries with a nonzero level carry add_time as epoch seconds, which is multiplied by
            // 1000 and formatted. Level 0 entries show add_time exactly as sent.
            view.textView("mw_tv_time").text = if (item.level != 0) DateFormatUtils.formatTimeStamp(item.add_time.toLong().times(1000), "yyyy-MM-dd HH:mm:ss") else item.add_time
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the dot is
            // shown.
            view.findViewById<View>(ResourceUtils.getViewId(mActivity, "mw_view_dot")).visibility = if (item.isRead) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun getLayoutName(): String = "mw_list"

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "活动"
        listView.adapter = adapter
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        listView.setOnItemClickListener { _, _, position, _ ->
            DialogUtils.showActivityDetailDialog(mActivity, adapter.list[position])
            dismissAllowingStateLoss()
        }
        listView.setOnLoadMoreListener { loadPage(page + 1) }
    }

    override fun initData() {
        loadPage(1)
    }

    private fun loadPage(p: Int) {
        // The MD5 input is appid, channel and page joined as a query string, with the client key
        // appended straight after the page number and no separator.
        val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&channel=${SdkConstants.getChannelId()}&page=$p${SdkConstants.CLIENT_KEY}")
        // Only page 1 shows a loading indicator. A failure on any page calls loadMoreError on the
        // list view.
        request(RetrofitClient.api.getActivityList(p, sign), isShowLoading = p == 1, isShowError = true, error = { listView.loadMoreError() }) {
            page = p
            if (p == 1) {
                // Pinned top entries are added only with page 1, so they appear ahead of that
                // page's regular items.
                it.top?.let { top -> adapter.list.addAll(top) }
                // The empty view is attached only after the first response, so it does not appear
                // while the first page is still loading.
                listView.emptyView = findView("mw_tv_no_data")
            }
            val list = it.list.orEmpty()
            adapter.list.addAll(list)
            adapter.notifyDataSetChanged()
            // An empty page ends paging. Otherwise the list view is marked ready for another
            // load-more.
            if (list.isEmpty()) listView.loadMoreEnd() else listView.setLoadCompleted()
        }
    }

    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
