/*
 * Fetches the user's gifts, signed over appid and uid. The adapter and the row click handler are
 * both set up inside the response callback, so the list has no rows and no click handling until
 * data arrives. Choosing a row opens that gift's detail dialog and dismisses this one. Back
 * reopens the floating home dialog.
 */
package com.belnotra.sysdk.ui.user

import android.widget.ListView
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 礼包列表，点击进入礼包详情
 */
class GiftListDialog : BaseDialog() {
    override fun getLayoutName(): String = "mw_list"

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "礼包"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
    }

    override fun initData() {
        val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.getGiftList(sign)) { list ->
            val listView = findView<ListView>("mw_listView")
            listView.emptyView = findView("mw_tv_no_data")
            // The adapter gets a mutable copy of the response. The click handler below indexes the
            // original list, which lines up with the copy position for position.
            listView.adapter = SimpleListAdapter(mActivity, "mw_item_text", list.toMutableList()) { view, item ->
                view.textView("mw_tv_title").text = item.name
                view.textView("mw_tv_content").text = item.content
            }
            listView.setOnItemClickListener { _, _, position, _ ->
                DialogUtils.showGiftDetailDialog(mActivity, list[position].id)
                // dismissAllowingStateLoss is used instead of onBackPressed so that the floating
                // home dialog does not open on top of the gift detail.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onBackPressed() {
        DialogUtils.showFloatHomeDialog(mActivity)
        super.onBackPressed()
    }
}
