/*
 * Retrofit declarations for the SDK endpoints: signed form posts, two GET properties and a role
 * report sent to a dynamic URL. Every call passes through ParamInterceptor, which appends appid,
 * channel, system, version, machine_code and, once a user is logged in, uid and token. A caller's
 * sign must therefore use the same values the interceptor will send. Replies are BaseResp
 * envelopes; the converter turns any code other than "200" into an ApiException, so data arrives
 * only on success, and calls typed with Any matter only for success or failure.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.entity.ActivityEntity
import com.belnotra.sysdk.entity.ActivityListEntity
import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.DoPayEntity
import com.belnotra.sysdk.entity.GiftEntity
import com.belnotra.sysdk.entity.InitEntity
import com.belnotra.sysdk.entity.KaiFuEntity
import com.belnotra.sysdk.entity.MapEntity
import com.belnotra.sysdk.entity.PayInitEntity
import com.belnotra.sysdk.entity.PayRecordEntity
import com.belnotra.sysdk.entity.RedPointEntity
import com.belnotra.sysdk.entity.SetPwdEntity
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.SmallUsername
import com.belnotra.sysdk.entity.UserInfo
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * SDK接口。appid、channel、system、version、machine_code以及已登录时的uid、token由ParamInterceptor补上。
 * sign为MD5(注释中的参数串 + CLIENT_KEY)，参数顺序不可改变。
 */
interface ApiService {

    /** sign: appid&channel&version&system&machine_code */
    @FormUrlEncoded
    @POST("v1/sdk/init")
    fun doInit(@Field("ext") ext: String, @Field("sign") sign: String): Call<BaseResp<InitEntity>>

    /** sign: appid */
    @FormUrlEncoded
    @POST("v1/sdk/map")
    fun getMap(@Field("sign") sign: String): Call<BaseResp<MapEntity>>

    /**
     * Declared as a property, so each read builds a new Call. The request has no fields of its
     * own, and because a GET has no form body, the interceptor adds the common parameters as query
     * parameters.
     */
    @get:GET("v1/sdk/agreement")
    val userAgreement: Call<BaseResp<String>>

    /**
     * Works like userAgreement: each read gives a fresh GET Call, and the content comes back as a
     * String in data.
     */
    @get:GET("v1/sdk/rebate")
    val rebateContent: Call<BaseResp<String>>

    /** sign: username&password&appid&channel&system&machine_code */
    @FormUrlEncoded
    @POST("v1/user/login")
    fun login(@Field("username") username: String, @Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /** sign: username&token&appid&channel&system&machine_code */
    @FormUrlEncoded
    @POST("v1/user/token-login")
    fun tokenLogin(@Field("username") username: String, @Field("token") token: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /** type 1注册 2登录 3找回密码 4绑定手机 5修改密码；sign: mobile&type&appid */
    @FormUrlEncoded
    @POST("v1/sms/send")
    fun sendCode(@Field("mobile") mobile: String, @Field("type") type: Int, @Field("sign") sign: String): Call<BaseResp<Any>>

    /** sign: mobile&code&appid&channel&system&machine_code */
    @FormUrlEncoded
    @POST("v1/user/code-login")
    fun codeLogin(@Field("mobile") mobile: String, @Field("code") code: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /** sign: mobile&code&password&appid&channel */
    @FormUrlEncoded
    @POST("v1/user/mobile-register")
    fun mobileRegister(@Field("mobile") mobile: String, @Field("code") code: String, @Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /** sign: username&password&appid&channel */
    @FormUrlEncoded
    @POST("v1/user/username-register")
    fun usernameRegister(@Field("username") username: String, @Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /** 账号由服务器生成；sign: password&appid&channel */
    @FormUrlEncoded
    @POST("v1/user/one-key-register")
    fun oneKeyRegister(@Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<UserInfo>>

    /** sign: mobile&code&appid */
    @FormUrlEncoded
    @POST("v1/user/forget-pwd")
    fun forgetPwd(@Field("mobile") mobile: String, @Field("code") code: String, @Field("sign") sign: String): Call<BaseResp<SetPwdEntity>>

    /** sign: mobile&code&password&appid */
    @FormUrlEncoded
    @POST("v1/user/set-pwd")
    fun setPwd(@Field("mobile") mobile: String, @Field("code") code: String, @Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<Any>>

    /** sign: uid&token&old_password&password&appid */
    @FormUrlEncoded
    @POST("v1/user/modify-pwd")
    fun modifyPwd(@Field("old_password") oldPassword: String, @Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<Any>>

    /** 验证码发往已绑定的手机；sign: uid&token&code&password&appid */
    @FormUrlEncoded
    @POST("v1/user/modify-pwd-by-mobile")
    fun modifyPwdByMobile(@Field("code") code: String, @Field("password") password: String, @Field("sign") sign: String): Call<BaseResp<Any>>

    /** sign: uid&token&mobile&code&appid */
    @FormUrlEncoded
    @POST("v1/user/bind-mobile")
    fun bindMobile(@Field("mobile") mobile: String, @Field("code") code: String, @Field("sign") sign: String): Call<BaseResp<Any>>

    /** sign: uid&token&real_name&id_card&appid */
    @FormUrlEncoded
    @POST("v1/user/real-name")
    fun realName(@Field("real_name") realName: String, @Field("id_card") idCard: String, @Field("sign") sign: String): Call<BaseResp<Any>>

    /** sign: uid&app_uid&token&appid&system&machine_code */
    @FormUrlEncoded
    @POST("v1/user/small-login")
    fun smallUsernameLogin(@Field("app_uid") app_uid: String, @Field("sign") sign: String): Call<BaseResp<SmallUserInfoEntity>>

    /** 返回全部小号；sign: uid&token&nick_name&appid */
    @FormUrlEncoded
    @POST("v1/user/add-small")
    fun addSmallUsername(@Field("nick_name") nickName: String, @Field("sign") sign: String): Call<BaseResp<List<SmallUsername>>>

    /** sign: uid&app_uid&token&appid&system&machine_code (app_uid不传，服务器取当前小号) */
    @FormUrlEncoded
    @POST("v1/user/offline")
    fun reportOffline(@Field("sign") sign: String): Call<BaseResp<Any>>

    /** 角色上报，地址来自MapEntity.REPORT_DATA */
    @FormUrlEncoded
    @POST
    fun submitRoleInfo(@Url url: String, @FieldMap params: Map<String, String>): Call<BaseResp<Any>>

    /** sign: appid&amount&token&uid */
    @FormUrlEncoded
    @POST("v1/pay/init")
    fun payInit(@Field("amount") amount: Float, @Field("sign") sign: String): Call<BaseResp<PayInitEntity>>

    /** params为PayDialogActivity.doPay的参数串中的各项；sign: 该参数串 */
    @FormUrlEncoded
    @POST("v1/pay/do-pay")
    fun doPay(@FieldMap params: Map<String, String>, @Field("coupon_id") couponId: String, @Field("sign") sign: String): Call<BaseResp<DoPayEntity>>

    /** 未支付时返回错误码；sign: orderID&token */
    @FormUrlEncoded
    @POST("v1/pay/query")
    fun payQuery(@Field("orderID") orderId: String, @Field("sign") sign: String): Call<BaseResp<Any>>

    /** sign: appid&uid&page */
    @FormUrlEncoded
    @POST("v1/pay/list")
    fun payList(@Field("page") page: Int, @Field("sign") sign: String): Call<BaseResp<List<PayRecordEntity>>>

    /**
     * Carries no sign field. The interceptor still appends the common parameters and, while
     * UserHelper holds a user, uid and token; the sign strings of other calls that name uid and
     * token depend on that same user.
     */
    @FormUrlEncoded
    @POST("v1/activity/red-point")
    fun getRedPoint(@Field("last_id") lastActivityId: String): Call<BaseResp<RedPointEntity>>

    /** sign: appid&channel&page */
    @FormUrlEncoded
    @POST("v1/activity/list")
    fun getActivityList(@Field("page") page: Int, @Field("sign") signString: String): Call<BaseResp<ActivityListEntity>>

    /** sign: appid&activity_id */
    @FormUrlEncoded
    @POST("v1/activity/detail")
    fun getActivityDetail(@Field("activity_id") activityId: String, @Field("sign") sign: String): Call<BaseResp<ActivityEntity>>

    /** sign: appid&target_id&type&uid */
    @FormUrlEncoded
    @POST("v1/activity/read")
    fun readActivity(@Field("target_id") activityId: String, @Field("type") type: Int, @Field("sign") sign: String): Call<BaseResp<Any>>

    /** sign: appid&uid */
    @FormUrlEncoded
    @POST("v1/gift/list")
    fun getGiftList(@Field("sign") sign: String): Call<BaseResp<List<GiftEntity>>>

    /** 领取并返回礼包码；sign: appid&gift_id&uid */
    @FormUrlEncoded
    @POST("v1/gift/detail")
    fun getGiftDetail(@Field("gift_id") giftId: String, @Field("sign") sign: String): Call<BaseResp<GiftEntity>>

    /** sign: appid */
    @FormUrlEncoded
    @POST("v1/server/list")
    fun getKaiFuList(@Field("sign") sign: String): Call<BaseResp<List<KaiFuEntity>>>
}
