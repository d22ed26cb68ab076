/*
 * Handles a failed pay request by its error code: "77" opens the anti-addiction dialog, "44"
 * offers real-name verification, and any other code shows the server message as a toast on the
 * requesting activity.
 */
package com.belnotra.sysdk.ui.pay

import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.utils.DialogUtils
import com.belnotra.sysdk.utils.ToastUtils
import com.belnotra.sysdk.widget.CommonDialog2

class DoPayErrorCallback(private val request: DoPayRequest) : (ApiException) -> Unit {
    override fun invoke(it: ApiException) {
        when (it.code) {

            "77" -> {//防沉迷
                DialogUtils.showAntiAddictionDialog(request.activity, "温馨提示", it.msg, true)
            }

            "44" -> {//需要实名认证

                // The left button only closes the dialog. The right one closes it and opens the
                // real-name dialog for the stored app_uid and nickname, each empty when no user is
                // stored.
                DialogUtils.showCommonDialog2(request.activity, "温馨提示", it.msg, "返回游戏", "去认证", { _, dialog -> dialog.dismissAllowingStateLoss() },
                        { _, dialog: CommonDialog2 ->
                            dialog.dismissAllowingStateLoss()
                            DialogUtils.showRealNameDialog(request.activity,
                                    SmallUsername(UserHelper.getSmallUserInfo()?.app_uid ?:
                                    "", UserHelper.getUserInfo()?.nick_name ?: ""), from = 3)
                        })
            }

            else -> {
                ToastUtils.showToast(request.activity, it.msg)
            }
        }
    }

}
