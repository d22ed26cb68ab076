/*
 * Per-payment and monthly recharge caps, both as floats.
 */
package com.belnotra.sysdk.entity

data class RechargeLimit(val single_limit: Float, val month_limit: Float)
