/*
 * Subclass that adds no behaviour of its own; only create differs, returning this type built
 * around a new Gson.
 */
package com.belnotra.sysdk.http.gson.app

import com.belnotra.sysdk.http.gson.BaseConverterFactory
import com.google.gson.Gson

/**
 * AppRetrofitClient的转换，与BaseConverterFactory同一规则
 */
class AppConverterFactory(gson: Gson) : BaseConverterFactory(gson) {

    companion object {
        @JvmStatic
        fun create() = AppConverterFactory(Gson())
    }
}
