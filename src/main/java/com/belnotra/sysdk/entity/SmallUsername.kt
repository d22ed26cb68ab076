/*
 * Sub-account entry in a user's list: its app uid and nickname.
 */
package com.belnotra.sysdk.entity

data class SmallUsername(
    val app_uid: String,
    val nick_name: String
) : java.io.Serializable
