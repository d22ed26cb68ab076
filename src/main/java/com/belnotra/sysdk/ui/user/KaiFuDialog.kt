/*
 * Lists server opening times. Each row shows a server name and its open time. Back reopens the
 * floating home dialog.
 */
package com.belnotra.sysdk.ui.user

import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 开服表
 */
class KaiFuDialog : BaseDialog() {
    override fun getLayoutName(): String = "mw_list"

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "开服表"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
    }

    override fun initData() {
        // The signature covers only appid plus the client key, with no user fields.
        request(RetrofitClient.api.getKaiFuList(MD5Util.md5("appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"))) {
            val listView = findView<ListView>("mw_listView")
            // The empty view is attached only after the data arrives, so it is shown only when the
            // response is an empty list.
            listView.emptyView = findView("mw_tv_no_data")
            listView.adapter = SimpleListAdapter(mActivity, "mw_item_text", it.toMutableList()) { view, item ->
                view.textView("mw_tv_title").text = item.server_name
                view.textView("mw_tv_content").text = item.open_time
            }
        }
    }

    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
