/*
 * Runs the SDK start-up request. It reads the machine code, channel id and ext, signs the
 * parameters with MD5 and calls doInit while a loading dialog is shown. A successful body copies
 * the server's mode flags into Config and hands the InitEntity to SdkRepositoryInterface before
 * onSuccess. A network failure shows a retry dialog, and the caller gets onFailed on both failure
 * paths.
 */
package com.belnotra.sysdk.http

import android.app.Activity

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.http.callback.InitCallback
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.ChannelUtils
import com.belnotra.sysdk.utils.LogUtils
import com.belnotra.sysdk.utils.MD5Util
import com.belnotra.sysdk.widget.CommonDialog
import com.belnotra.sysdk.widget.LoadingDialog

import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback as ResponseCallback

object InitManager {
    @JvmStatic
    fun init(activity: Activity, initCallback: InitCallback) {
        LogUtils.d("魔玩初始化InitManager开始")
        LogUtils.d("魔玩初始化machineCode开始")
        val machineCode = AppTool.getImei(activity)
        LogUtils.d("machineCode:$machineCode")
        // The machine code is stored in the repository before the request is sent, so it stays set
        // even if init later fails.
        SdkRepositoryInterface.getInstance().setMachineCode(machineCode)
        LogUtils.d("魔玩初始化machineCode结束")
        LogUtils.d("魔玩初始化Channel开始")
        val channel = SdkConstants.getChannelId()
        LogUtils.d("channel:$channel")
        LogUtils.d("魔玩初始化Channel结束")
        LogUtils.d("魔玩初始化ext开始")
        val ext = ChannelUtils.getExt(activity)
        LogUtils.d("ext:$ext")
        LogUtils.d("魔玩初始化ext结束")
        // The fields are joined as key=value pairs with &, and CLIENT_KEY is appended directly
        // after the machine code value with no separator; only the MD5 of this string is sent,
        // together with ext.
        val unSignParam = "appid=" + SdkConstants.APP_ID + "&channel=" + channel +
                "&version=" + SdkConstants.SDK_VERSION + "&system=" + SdkConstants.SYSTEM + "&machine_code=" + machineCode + SdkConstants.CLIENT_KEY
        val dialog = LoadingDialog(activity)
        dialog.show()
        RetrofitClient.api.doInit(ext, MD5Util.md5(unSignParam))
                .enqueue(object : ResponseCallback<BaseResp<InitEntity>> {
                    override fun onFailure(call: Call<BaseResp<InitEntity>>, t: Throwable) {
                        dialog.dismiss()
                        LogUtils.d("魔玩初始化InitManager onFailure start")
                        val apiException = ThrowableHandler.handleThrowable(t)
                        val commonDialog = CommonDialog.newInstance("初始化", "初始化失败,请重试!", false, false, "重试")
                        commonDialog.setConfirmListener { _, dialog ->
                            dialog.dismissAllowingStateLoss()
                            // Retrying re-enters init with the same activity and callback, so
                            // every attempt rereads the machine code and shows a new loading
                            // dialog.
                            init(activity, initCallback)
                        }
                        commonDialog.show(activity)

                        // onFailed is called at once, while the retry dialog is still open, so a
                        // caller may receive it once per failed attempt.
                        initCallback.onFailed(apiException.msg)
                        LogUtils.d("魔玩初始化InitManager onFailure结束")
                    }

                    override fun onResponse(call: Call<BaseResp<InitEntity>>, response: Response<BaseResp<InitEntity>>) {
                        dialog.dismiss()
                        LogUtils.d("魔玩初始化InitManager onSuccess start")
                        val entity = response.body()
                        val init = entity?.data

                        if (init != null) {
                            LogUtils.d("魔玩初始化InitManager onSuccess结束")
                            // The flags are written to Config before SdkRepositoryInterface.init
                            // and onSuccess, so code run from those calls sees the new values.
                            Config.PAY_MODE_H5 = init.isH5PayMode()
                            Config.IS_TO_MWSY = init.isToMwsy()
                            Config.UNDER_AGE_MODEL = init.isUnderAgeMod()
                            Config.VISITOR_MODEL = init.isVisitorMod()
                            Config.FORCE_REAL_NAME = init.isForceRealName()
                            Config.initEntity = init
                            SdkRepositoryInterface.getInstance().init(init)
                            initCallback.onSuccess()

                        } else {
                            // A missing body, such as a non-2xx reply, or null data ends here with
                            // onFailed and no retry dialog.
                            initCallback.onFailed("初始化失败,请重试!")
                        }
                    }
                })
    }
}
