/*
 * One row of payment history: order, product, amount, status text and time.
 */
package com.belnotra.sysdk.entity

data class PayRecordEntity(
    val order_id: String,
    val product_name: String,
    val amount: Float,
    val status_text: String,
    val pay_time: String
)
