/*
 * Announcement record from the activity endpoints; is_read equal to 1 marks it read, and any other
 * value marks it unread.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class ActivityEntity(
    val id: String,
    val level: Int,
    val title: String,
    val add_time: String,
    val content: String,
    var is_read: Int
) : Serializable {
    val isRead get() = is_read == 1
}
