/*
 * Wraps Retrofit's enqueue so each outcome calls complete first, then success with a non-null body
 * or error with an ApiException built by ThrowableHandler or locally.
 */
package com.belnotra.sysdk.ext

import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.utils.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketException

const val TAG ="APICall"
/**
 * 扩展Retrofit call 请求函数，实现简单网络请求
 */
fun <T> Call<T>.asyncCall(
    success: (result: T) -> Unit,
    error: (ApiException) -> Unit,
    complete: () -> Unit
) {
    enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            complete()
            val e = ThrowableHandler.handleThrowable(t)
            // A SocketException whose message contains "Socket closed" stops here after complete,
            // so error is never called for it.
            if (t is SocketException) {
                t.message?.run {
                    if (contains("Socket closed")) {
                        return
                    }
                }
            }
            error(e)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            complete()
            // Retrofit returns a null body for non-2xx responses, so those also reach
            // handleBodyNull and are reported as code 404.
            val body = response.body()
            Logger.i(TAG,"response:body():$body")
            body?.let {
                success(it)
            } ?: kotlin.run {
                handleBodyNull()
            }
        }

        private fun handleBodyNull() {
            val e = ApiException("404","服务器异常，请稍后再试")
            error(e)
        }
    })
}
