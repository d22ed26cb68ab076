/*
 * Models one voucher record with a mutable isClick selection flag and helpers that turn integer
 * codes into booleans.
 */
package com.belnotra.sysdk.entity

data class Voucher(
    val id: String,
    val receive_time: Long,
    val use_time: Long,
    val end_time: Long,
    val money: Int,
    val order_money: Float,
    val type: Int,
    val remark: String,
    val validity: String,
    val create_time: String,
    val order_text: String,
    val type_text: String,
    val remark_text: String,
    val is_use: Int,
    val game_name: String, //使用游戏名称
    var isClick:Boolean //是否点击选中
) {
    /**
     * 是否是首充卷
     */
    fun isFirstPayVoucher(): Boolean {
        return type == 1
    }

    /**
     * Only is_use equal to 1 counts as used; 0 or any other value reads false.
     */
    fun isUse(): Boolean {
        return is_use == 1
    }
}
