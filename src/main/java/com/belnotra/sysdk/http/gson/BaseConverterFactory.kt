/*
 * Builds Retrofit body converters that check the envelope before decoding. The body is read once
 * as text and parsed as a raw BaseResp to test its code. Only then is the same text decoded again
 * with an adapter for the declared type.
 */
package com.belnotra.sysdk.http.gson

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.http.exception.ApiException
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Gson转换：返回码不是成功码时抛出ApiException，由asyncCall的错误回调处理
 */
open class BaseConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        // The adapter is looked up once per declared type, such as BaseResp<UserInfo>, and reused
        // for every body of that type.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { value ->
            value.use {
                val json = it.string()
                val resp = gson.fromJson(json, BaseResp::class.java) ?: throw JsonParseException("empty body")
                if (resp.code != ApiException.SUCCESS) {
                    // A reply with code "44", for example, throws here, and isNeedRealName on the
                    // resulting exception is true.
                    throw ApiException(resp.code, resp.msg)
                }
                adapter.fromJson(json)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create() = BaseConverterFactory(Gson())
    }
}
