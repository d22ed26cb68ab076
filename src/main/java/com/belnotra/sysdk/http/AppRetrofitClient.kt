/*
 * Builds one Retrofit instance on first use and exposes AppApiService through it. The OkHttp
 * client gets 15-second connect, read and write timeouts, a logging interceptor and
 * ParamInterceptor, and responses are parsed by AppConverterFactory. Nothing is built until api is
 * first read, which reads retrofit, which in turn calls initRetrofit.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.common.Config
import com.belnotra.sysdk.http.gson.app.AppConverterFactory
import com.belnotra.sysdk.http.interceptor.ParamInterceptor
import com.belnotra.sysdk.http.log.Level
import com.belnotra.sysdk.http.log.LoggingInterceptor

import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform

import retrofit2.Retrofit

import java.util.concurrent.TimeUnit

object AppRetrofitClient {
    /**
     * A belnotra.base_url system property wins; otherwise Config.DEBUG picks between the two
     * hosts, and the choice is fixed once the object is initialised.
     */
    private val BASE_URL = System.getProperty("belnotra.base_url") ?: if (Config.DEBUG) "http://api.debug.example/" else "http://api.release.example/"
    private const val DEFAULT_TIMEOUT = 15L
    private const val TAG = "Retrofit"


    private val retrofit: Retrofit by lazy {
        initRetrofit()
    }

    private fun initRetrofit(): Retrofit {
        val loggingInterceptor = LoggingInterceptor.Builder()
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
        // Because it is added first, the logging interceptor sits ahead of ParamInterceptor in the
        // application interceptor chain.
        val client = builder.addInterceptor(loggingInterceptor)
                .addInterceptor(ParamInterceptor())
                .build()
        val retrofitBuilder = Retrofit.Builder()
                .baseUrl(BASE_URL)
        retrofitBuilder.client(client)
        retrofitBuilder.addConverterFactory(AppConverterFactory.create())
        return retrofitBuilder.build()
    }


    val api: AppApiService by lazy {
        return@lazy retrofit.create(AppApiService::class.java)
    }

}
