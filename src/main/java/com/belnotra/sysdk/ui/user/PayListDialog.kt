/*
 * Shows the first page of the user's recharge records, signed over appid, uid and page 1. No later
 * pages are ever requested. Each row shows the product and amount on one line and the status and
 * pay time on the other. Back reopens the account center.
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
 * 充值记录（第1页）
 */
class PayListDialog : BaseDialog() {
    override fun getLayoutName(): String = "mw_list"

    override fun initView() {
        findView<TextView>("mw_tv_title").text = "充值记录"
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
    }

    override fun initData() {
        // The page number in the signed string must match the 1 passed to payList. In this string,
        // page comes after uid.
        val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&uid=${UserHelper.getUserInfo()?.uid}&page=1${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.payList(1, sign)) {
            val listView = findView<ListView>("mw_listView")
            listView.emptyView = findView("mw_tv_no_data")
            listView.adapter = SimpleListAdapter(mActivity, "mw_item_text", it.toMutableList()) { view, item ->
                view.textView("mw_tv_title").text = "${item.product_name}  ￥${item.amount}"
                view.textView("mw_tv_content").text = "${item.status_text}  ${item.pay_time}"
            }
        }
    }

    override fun onBackPressed() {
        DialogUtils.showAccountDialog(mActivity)
        super.onBackPressed()
    }
}
