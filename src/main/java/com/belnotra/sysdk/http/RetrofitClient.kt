/*
 * Builds one shared Retrofit instance the first time api is read. It uses an OkHttp client with
 * 15-second connect, read and write timeouts, a logging interceptor followed by ParamInterceptor,
 * the BASE_URL host, and BaseConverterFactory for conversion.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.BaseConverterFactory
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.http.log.Level
import com.belnotra.sysdk.http.log.LoggingInterceptor
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object RetrofitClient {
    @JvmField
    val BASE_URL = System.getProperty("belnotra.base_url") ?: if (Config.DEBUG) {
        "https://sdk.debug-host.example/"
    } else {
        "https://sdk.release-host.example/"
    }
    const val DEFAULT_TIMEOUT: Long = 15
    const val TAG = "Retrofit"

    private val retrofit: Retrofit by lazy {
        initRetrofit()
    }

    val api: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }

    private fun initRetrofit(): Retrofit {
        val logging = LoggingInterceptor.Builder()
            .loggable(Config.LOG_ENABLE)
            .setLevel(Level.BODY)
            .log(Platform.INFO)
            .request(TAG)
            .response(TAG)
            .build()
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        // Application interceptors run in the order they are added, so the logging interceptor
        // wraps ParamInterceptor rather than the reverse.
        builder.addInterceptor(logging)
        builder.addInterceptor(ParamInterceptor())
        val client = builder.build()
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(BaseConverterFactory.create())
            .build()
    }
}
