/*
 * Asks the server about a new activity, sending the locally stored last activity id, and passes
 * the reply's is_new_id to the caller's Callback.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.RedPointEntity
import com.belnotra.sysdk.utils.PreferencesHelper

import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback as ResponseCallback

/**
 * 获取活动ID接口
 */
object FloatRedPointManager {
    @JvmStatic
    fun request(callback: Callback) {
        val api = RetrofitClient.api
        val lastActivityId = PreferencesHelper.getLastActivityId()
        api.getRedPoint(lastActivityId).enqueue(object : ResponseCallback<BaseResp<RedPointEntity>> {
            override fun onResponse(call: Call<BaseResp<RedPointEntity>>, response: Response<BaseResp<RedPointEntity>>) {
                // The callback fires only when a body with non-null data arrives; an empty body,
                // null data or a network failure gives the caller no call at all.
                response.body()?.let {
                    if (it.data != null) {
                        val isNewId = it.data!!.is_new_id
                        callback.getNewActivityId(isNewId)
                    }
                }
            }

            override fun onFailure(call: Call<BaseResp<RedPointEntity>>, t: Throwable) {
                // do nothing
            }
        })
    }

    /**
     * Implemented by the caller, which receives is_new_id as a string.
     */
    interface Callback {
        fun getNewActivityId(id: String)
    }
}
