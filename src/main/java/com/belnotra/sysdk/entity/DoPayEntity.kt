/*
 * Reply to an order request: the order id and the payment page URL.
 */
package com.belnotra.sysdk.entity

data class DoPayEntity(val order_id: String, val pay_url: String)
