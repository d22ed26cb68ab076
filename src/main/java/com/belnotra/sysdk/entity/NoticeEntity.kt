/*
 * Notice with an id, a title and body content.
 */
package com.belnotra.sysdk.entity

data class NoticeEntity(val id: String, val title: String, val content: String)
