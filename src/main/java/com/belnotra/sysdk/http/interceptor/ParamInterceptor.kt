/*
 * Adds the common parameters to every outgoing request, in a fixed order, after the caller's own
 * values.
 */
package com.belnotra.sysdk.http.interceptor

import com.belnotra.sysdk.common.java.SdkConstants
import com.belnotra.sysdk.database.UserHelper
import com.belnotra.sysdk.utils.DeviceConstant
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 补上签名串中有、接口未传的公共参数；已传的参数不覆盖
 */
class ParamInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Built on every request, so uid and token appear only while UserHelper holds a user;
        // entries whose value is null are skipped.
        val params = linkedMapOf(
            "appid" to SdkConstants.APP_ID,
            "channel" to SdkConstants.getChannelId(),
            "system" to SdkConstants.SYSTEM,
            "version" to SdkConstants.SDK_VERSION,
            "machine_code" to DeviceConstant.getMathine_code(),
            "uid" to UserHelper.getUserInfo()?.uid,
            "token" to UserHelper.getUserInfo()?.token
        )
        val body = request.body
        if (body is FormBody) {
            val builder = FormBody.Builder()
            val names = (0 until body.size).map { body.name(it) }
            for (i in 0 until body.size) {
                builder.addEncoded(body.encodedName(i), body.encodedValue(i))
            }
            // Existing pairs are copied still encoded, and only names absent from the form are
            // added. For a login form, username, password and sign stay as sent, and appid,
            // channel, system, version and machine_code follow them.
            params.filter { it.key !in names && it.value != null }.forEach { builder.add(it.key, it.value!!) }
            return chain.proceed(request.newBuilder().method(request.method, builder.build()).build())
        }
        // Requests without a form body, including GETs, get the parameters in the URL query
        // instead, again without replacing ones already present.
        val url = request.url.newBuilder()
        params.filter { request.url.queryParameter(it.key) == null && it.value != null }
            .forEach { url.addQueryParameter(it.key, it.value) }
        return chain.proceed(request.newBuilder().url(url.build()).build())
    }
}
