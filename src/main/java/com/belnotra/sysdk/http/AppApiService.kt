package com.belnotra.sysdk.http

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.QuestionDataEntity

import retrofit2.Call
import retrofit2.http.GET

//网络接口
interface AppApiService {

    /**
     * 获取问题设置
     */
    @GET("v1/question/sdk-question")
    fun getQuestionData(): Call<BaseResp<List<QuestionDataEntity>>>

}
