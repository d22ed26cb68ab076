/*
 * Holds payment-setup data and works out which payment options to show: each getter checks whether
 * one fixed type code appears in available_pay_type.
 */
package com.belnotra.sysdk.entity

data class PayInitEntity(
    val voucher_num: Int,
    val platform_money: Float,
    val nick_name: String,
    val username: String,
    val available_pay_type: List<Int>,
    val voucher_list: List<Voucher>,
    val pay_platform_money: Int
) {
    /**
     * Returns false when the list is empty, and duplicate codes make no difference.
     */
    fun getWechatQrVisible() = available_pay_type.contains(3)
    fun getWechatVisible() = available_pay_type.contains(4)
    fun getAliQrVisible() = available_pay_type.contains(1)
    fun getAliVisible() = available_pay_type.contains(2)
    fun getPlatCoinVisible() = available_pay_type.contains(10)
}
