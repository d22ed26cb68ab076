/*
 * Tracks Retrofit calls so that clear() can cancel the executed, not yet cancelled ones and then
 * drop every call from the list.
 */
package com.belnotra.sysdk.http

import retrofit2.Call

import java.util.ArrayList

class CallStores {

    private val mCalls = ArrayList<Call<*>>()

    fun add(call: Call<*>): Boolean {
        return mCalls.add(call)
    }

    fun clear() {
        for (it in mCalls) {
            if (!it.isCanceled && it.isExecuted) {
                it.cancel()
            }
        }
        mCalls.clear()
    }
}
