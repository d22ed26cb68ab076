/*
 * Shows one gift. newInstance stores the gift id in the arguments. initData then requests that
 * gift, signed over appid, gift id and uid, and fills in its name, content and code. The copy
 * button copies whatever the code view holds at that moment, so pressing it before the response
 * arrives copies the earlier text. Back reopens the gift list.
 */
package com.belnotra.sysdk.ui.user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 礼包详情：领取并显示礼包码，可复制
 */
class GiftDetailDialog : BaseDialog() {

    private val tvCode: TextView by lazy { findView("mw_tv_code") }

    companion object {
        fun newInstance(id: String): GiftDetailDialog {
            val giftDetailDialog = GiftDetailDialog()
            val bundle = Bundle()
            bundle.putString("id", id)
            giftDetailDialog.arguments = bundle
            return giftDetailDialog
        }
    }

    override fun getLayoutName(): String = "mw_gift_detail"

    override fun initView() {
    }

    override fun initListener() {
        setClickListener("mw_iv_back") { onBackPressed() }
        setClickListener("mw_tv_copy") {
            val clipboard = mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "code" is only the clip's label. The copied text is the current content of the code
            // view.
            clipboard.setPrimaryClip(ClipData.newPlainText("code", tvCode.text))
            showToast("复制成功")
        }
    }

    override fun initData() {
        // A missing arguments bundle or a missing id becomes an empty id, and the request is still
        // sent with it.
        val id = arguments?.getString("id").orEmpty()
        // The MD5 input lists appid, gift_id and uid in that order, followed directly by the
        // client key. A missing user puts the text "null" in the uid slot.
        val sign = MD5Util.md5("appid=${SdkConstants.APP_ID}&gift_id=$id&uid=${UserHelper.getUserInfo()?.uid}${SdkConstants.CLIENT_KEY}")
        request(RetrofitClient.api.getGiftDetail(id, sign)) {
            findView<TextView>("mw_tv_name").text = it.name
            findView<TextView>("mw_tv_content").text = it.content
            tvCode.text = it.code
        }
    }

    override fun onBackPressed() {
        DialogUtils.showGiftListDialog(mActivity)
        super.onBackPressed()
    }
}
