/*
 * Shows frequently asked questions, fetched through AppRetrofitClient with no signature. Each row
 * pairs a question with its answer. Back reopens the floating home dialog.
 */
package com.belnotra.sysdk.ui.user

import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.http.AppRetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils

/**
 * 常见问题
 */
class QuestionDialog : BaseDialog() {
    override fun getLayoutName(): String = "mw_list"

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "常见问题"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
    }

    override fun initData() {
        request(AppRetrofitClient.api.getQuestionData()) {
            val listView = findView<ListView>("mw_listView")
            // An empty response leaves only the no-data text showing.
            listView.emptyView = findView("mw_tv_no_data")
            listView.adapter = SimpleListAdapter(mActivity, "mw_item_text", it.toMutableList()) { view, item ->
                view.textView("mw_tv_title").text = item.question
                view.textView("mw_tv_content").text = item.answer
            }
        }
    }

    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
