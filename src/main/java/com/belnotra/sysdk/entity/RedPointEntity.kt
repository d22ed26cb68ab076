/*
 * Latest activity id returned by the red-point check.
 */
package com.belnotra.sysdk.entity

data class RedPointEntity(val is_new_id: String)
