/*
 * Server-opening entry: a server name and its opening time as a string.
 */
package com.belnotra.sysdk.entity

data class KaiFuEntity(val server_name: String, val open_time: String)
