/*
 * Collects a real name and ID number and submits them signed with the current user's uid and
 * token. On success it sets real_name_status to 0 on the cached user and returns to where it was
 * opened from. Arguments carry the alt account, the origin code and whether the later option is
 * allowed; showLater also decides whether the dialog can be cancelled.
 */
package com.belnotra.sysdk.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.ext.visible
import com.belnotra.sysdk.http.RetrofitClient
import com.belnotra.sysdk.ui.base.BaseDialog
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.MD5Util

/**
 * 实名认证。from：1账号中心，3支付；showLater为false时不可取消
 */
class RealNameDialog : BaseDialog() {

    /**
     * Read lazily from the arguments set by newInstance; smallUsername may be null.
     */
    private val smallUsername by lazy { arguments.getSerializable("smallUsername") as SmallUsername? }
    private val from by lazy { arguments.getInt("from") }
    private val showLater by lazy { arguments.getBoolean("showLater") }

    companion object {
        fun newInstance(smallUsername: SmallUsername?, from: Int, showLater: Boolean) = RealNameDialog().apply {
            arguments = Bundle().apply {
                putSerializable("smallUsername", smallUsername)
                putInt("from", from)
                putBoolean("showLater", showLater)
            }
        }
    }

    override fun getLayoutName() = "mw_real_name"

    /**
     * When showLater is false, back is swallowed and the later button stays hidden, so the user
     * can close the dialog only by submitting successfully.
     */
    override fun getCancelAble() = showLater

    override fun initView() {
        if (showLater) {
            findView<TextView>("mw_tv_later").visible()
        }
    }

    override fun initListener() {
        setClickListener("mw_tv_confirm") { realName() }
        setClickListener("mw_tv_later") {
            dismissAllowingStateLoss()
            // Choosing later goes back to the origin, just as success does.
            goBack()
        }
    }

    override fun initData() {
    }

    private fun realName() {
        val name = (findView("mw_et_name") as EditText).text.toString().trim()
        val idCard = (findView("mw_et_id_card") as EditText).text.toString().trim()
        // The name is checked before the ID, and each empty field shows its own toast and stops.
        if (name.isEmpty()) {
            showToast("请输入真实姓名")
            return
        }
        if (idCard.isEmpty()) {
            showToast("请输入身份证号")
            return
        }
        val user = UserHelper.getUserInfo()
        // Sign order: uid, token, real_name, id_card, appid, then CLIENT_KEY.
        val sign = "uid=${user?.uid}&token=${user?.token}&real_name=$name&id_card=$idCard&appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}"
        // Uses successNoDataBlock so that success is handled even when the response carries no
        // data.
        request(RetrofitClient.api.realName(name, idCard, MD5Util.md5(sign)), true, true, successNoDataBlock = {
            UserHelper.getUserInfo()?.real_name_status = 0
            showToast("实名认证成功")
            dismissAllowingStateLoss()
            goBack()
        })
    }

    // 回到打开实名的地方：账号中心，或重新选择小号；支付时直接关闭
    private fun goBack() {
        // from 1 reopens the account dialog, and from 3 opens nothing. Any other value reopens the
        // alt-account list only when smallUsername is not null; for example, from 2 with a null
        // smallUsername opens nothing.
        if (from == 1) {
            DialogUtils.showAccountDialog(mActivity)
        } else if (from != 3 && smallUsername != null) {
            DialogUtils.showSmallUsernameDialog(mActivity)
        }
    }
}
