/*
 * Maps any failure to an ApiException. Existing ones pass through, and an HTTP error keeps its
 * status as the code, so a 502 becomes "502". Gson parse errors, I/O errors and anything else get
 * the client codes.
 */
package com.belnotra.sysdk.http.exception

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException

object ThrowableHandler {

    @JvmStatic
    fun handleThrowable(t: Throwable): ApiException = when (t) {
        is ApiException -> t
        is HttpException -> ApiException(t.code().toString(), "服务器异常，请稍后再试")
        is JsonParseException -> ApiException(ApiException.PARSE_ERROR, "数据解析错误")
        is IOException -> ApiException(ApiException.NETWORK_ERROR, "网络连接失败，请检查网络")
        else -> ApiException(ApiException.UNKNOWN, t.message ?: "未知错误")
    }
}
