package com.belnotra.sysdk.entity

/**
 * 活动列表：置顶活动、最新活动ID和当页活动
 */
data class ActivityListEntity(
    val top: List<ActivityEntity>?,
    val is_new_id: String,
    val list: List<ActivityEntity>?
)
