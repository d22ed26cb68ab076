/*
 * Takes a fetched URL map and stores its pay-center and pay-query URLs in SdkConstants, then
 * reports the task's role info to the map's report URL. The report is signed with a lowercased MD5
 * over a fixed sequence of fields plus the client key. It is sent with that sign, shows no dialog,
 * and only logs on a success code.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.utils.AppTool
import com.belnotra.sysdk.utils.Logger
import com.belnotra.sysdk.utils.MD5Util
import java.util.HashMap

class SubmitRoleInfoCallback(val task: SubmitRoleInfoTask) : ((MapEntity) -> Unit) {
    override fun invoke(mapEntity: MapEntity) {
        // These globals are overwritten on every invocation, so later payment calls use the most
        // recent map's values.
        SdkConstants.PAY_CENTER_URL = mapEntity.getH5_MOBILE_PAY1()
        SdkConstants.PAY_QUERY_URL = mapEntity.getPAY_QUERY()
        val reportUrl = mapEntity.getREPORT_DATA()
        val clientKey = SdkConstants.CLIENT_KEY
        val channelId = SdkConstants.getChannelId()
        // Missing user info gives an empty uid and app_uid instead of failing; app_uid is sent but
        // left out of the signed string.
        val uid = UserHelper.getSmallUserInfo()?.uid ?: ""
        val appUid = UserHelper.getSmallUserInfo()?.app_uid ?: ""
        val appId = SdkConstants.APP_ID
        // The same activity supplies the device ID here and the request context below.
        val imei = AppTool.getImei(task.activity)
        //cp方校验签名算法
        //MD5(type="value"&channel="value"&appid="value"&deviceID="value"&userID="value"&serverID="value"&serverName="value"&roleID="value"&roleName="value"&roleLevel="value"&money="value"&vip="value“+clientKey)
        val signBuilder = StringBuilder()
        // Key order and separators must match exactly: for example type=1&channel=c&…&vip=0
        // followed directly by clientKey, with no separator before the key.
        signBuilder.append("type=" + task.roleInfo.dataType + "&")
        signBuilder.append("channel=" + channelId + "&")
        signBuilder.append("appid=" + appId + "&")
        signBuilder.append("deviceID=" + imei + "&")
        signBuilder.append("userID=" + uid + "&")
        signBuilder.append("serverID=" + task.roleInfo.serverID + "&")
        signBuilder.append("serverName=" + task.roleInfo.serverNAME + "&")
        signBuilder.append("roleID=" + task.roleInfo.roleID + "&")
        signBuilder.append("roleName=" + task.roleInfo.roleNAME + "&")
        signBuilder.append("roleLevel=" + task.roleInfo.roleLevel + "&")
        signBuilder.append("money=" + task.roleInfo.moneyNum + "&")
        signBuilder.append("vip=" + task.roleInfo.vipLevel)
        signBuilder.append(clientKey)
        val sign = MD5Util.getMD5(signBuilder.toString()).lowercase()
        val params = HashMap<String, String>()
        params["type"] = task.roleInfo.dataType
        params["channel"] = channelId
        params["appid"] = appId
        params["deviceID"] = imei
        params["userID"] = uid
        params["app_uid"] = appUid
        params["serverID"] = task.roleInfo.serverID
        params["serverName"] = task.roleInfo.serverNAME
        params["roleID"] = task.roleInfo.roleID
        params["roleName"] = task.roleInfo.roleNAME
        params["roleLevel"] = task.roleInfo.roleLevel
        params["money"] = task.roleInfo.moneyNum
        params["vip"] = task.roleInfo.vipLevel
        params["sign"] = sign
        Network.request {
            this.showDialog = false
            this.request(task.activity, RetrofitClient.api.submitRoleInfo(reportUrl,params))
            this.onCodeSuccess {
                Logger.d("角色信息提交成功："+task.roleInfo.toJson())
            }
        }
    }
}
