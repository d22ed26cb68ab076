/*
 * Gift pack entry: id, name, content and a redeem code that may be null.
 */
package com.belnotra.sysdk.entity

data class GiftEntity(
    val id: String,
    val name: String,
    val content: String,
    val code: String?
)
