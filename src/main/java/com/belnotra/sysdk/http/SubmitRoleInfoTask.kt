/*
 * Reports a game role in two steps. It first fetches the address table, whose REPORT_DATA entry
 * holds the report address, then hands the task itself, with its public activity and roleInfo, to
 * SubmitRoleInfoCallback.
 */
package com.belnotra.sysdk.http

import android.app.Activity
import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.RoleInfo
import com.belnotra.sysdk.utils.MD5Util

/**
 * 角色上报：先取地址表，再由SubmitRoleInfoCallback上报
 */
class SubmitRoleInfoTask(val activity: Activity, val roleInfo: RoleInfo) {

    fun execute() {
        Network.request<MapEntity> {
            showDialog = false
            onSuccess(SubmitRoleInfoCallback(this@SubmitRoleInfoTask))
            // The sign is the MD5 of "appid=" plus APP_ID followed by CLIENT_KEY. The map is
            // fetched again on every execute, and no progress dialog is shown.
            request(activity, RetrofitClient.api.getMap(MD5Util.md5("appid=${SdkConstants.APP_ID}${SdkConstants.CLIENT_KEY}")))
        }
    }
}
