package com.belnotra.sysdk.entity

/**
 * Flag fields arrive as Int or String; helpers below treat only the Int value 1 as on, so 0 or any
 * other value means off.
 */
data class InitEntity(
    val update: String, // 是否需要更新
    val udpate_url: String, // 更新地址
    val appid: String,
    val channel: String,    // 渠道标识

    val isdisplay_buoy: String, // 是否显示悬浮按钮

    val is_accelerate: String, // 是否显示加速按钮
    val isdisplay_ad: Int, // 是否显示广告，0不显示，1显示
    val pay_mode: Int,  // 支付模式，1是H5支付

    val ad_pic: String, // 图片URL
    val ad_url: String, // 展示页URL

//  账号相关
    val username: String,  //资产名称
    val qq: String, //客服QQ
    val bind_mobile_enabled: Int ,//是否开启换绑手机功能 1是，0否
    val name_auth_enabled: Int ,//	是否开启强制实名制 1是，0否
    val platform_money_enabled: Int ,//	平台币开关：1开启，0 关闭
    val register_enabled: Int ,//	手机号开关：1开启，0 关闭

    val jump_type: Int ,//	游戏宝盒跳转模式 【0：跳转到当前游戏的游戏宝盒，1 ：跳转到默认游戏的游戏宝盒】

    val discount: String,
    val rebate: Int,

//  实名制相关
    val visitor_mode: Int,
    val under_age_model: Int,

    val verify_time: Int,  // 实名发送间隔
    val is_workday: Int,  //是否是工作日 0 不是
    val under_age_game_duration: Float,
    val try_play_duration: Float,

    val box_url: String,

    val duration_limit_note: String,
    val recharge_limit_note: String,
    val duration_limit_pram: DurationLimit,
    val recharge_limit_pram: RechargeLimit,

    val activity_info: ActivityInfo?

    ) {
    fun isVisitorMod() = visitor_mode == 1
    fun isUnderAgeMod() = under_age_model == 1
    fun isRealName() = name_auth_enabled == 1
    /**
     * Same check as isRealName: both are true only when name_auth_enabled is exactly 1, so the two
     * never differ.
     */
    fun isForceRealName() = name_auth_enabled == 1
    /**
     * Only pay_mode 1 selects H5 payment; every other value gives false.
     */
    fun isH5PayMode() = pay_mode == 1 // Local web page
    /**
     * jump_type 1 means the default game's box, and 0 means the current game's box.
     */
    fun isToMwsy() = jump_type == 1
}
