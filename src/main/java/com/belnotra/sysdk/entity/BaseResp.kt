/*
 * Common reply envelope: a string code, a message and optional data.
 */
package com.belnotra.sysdk.entity

data class BaseResp<T>(
    val code: String,
    val msg: String,
    val data: T?
)
