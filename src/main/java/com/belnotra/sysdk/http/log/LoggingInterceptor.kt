/*
 * OkHttp interceptor that writes request and response lines at a chosen log priority and tags. It
 * can only be created through its Builder.
 */
package com.belnotra.sysdk.http.log

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求与响应日志，只在loggable时输出
 */
class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    /**
     * Settings are read from the Builder on each request, so changing the Builder after build
     * changes the logging.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The request passes through untouched when logging is off or the level is NONE; loggable
        // defaults to false, so nothing is logged until it is enabled.
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request)
        }
        Log.println(builder.priority, builder.requestTag, "${request.method} ${request.url}")
        // Only request headers are logged; request bodies and response headers never are.
        if (builder.level == Level.HEADERS || builder.level == Level.BODY) {
            Log.println(builder.priority, builder.requestTag, request.headers.toString())
        }
        val response = chain.proceed(request)
        Log.println(builder.priority, builder.responseTag, "${response.code} ${request.url}")
        if (builder.level == Level.BODY) {
            // peekBody copies the body up to the given size without consuming it, so the converter
            // can still read the response afterwards.
            Log.println(builder.priority, builder.responseTag, response.peekBody(Long.MAX_VALUE).string())
        }
        return response
    }

    class Builder {
        var loggable = false
        var level = Level.BASIC
        var priority = Log.INFO
        var requestTag = "Request"
        var responseTag = "Response"

        fun loggable(loggable: Boolean) = apply { this.loggable = loggable }
        fun setLevel(level: Level) = apply { this.level = level }
        fun log(priority: Int) = apply { this.priority = priority }
        fun request(tag: String) = apply { requestTag = tag }
        fun response(tag: String) = apply { responseTag = tag }
        fun build() = LoggingInterceptor(this)
    }
}
