/*
 * Account returned by login and register. isRealName and isRealNaming test only the codes 0 and 1,
 * so any other code counts as neither.
 */
package com.belnotra.sysdk.entity

data class UserInfo(
    val uid: String,
    val username: String,
    val nick_name: String,
    val token: String,
    var mobile: String?,
    var real_name_status: Int, // 0已认证，1认证中，2认证失败，其它未认证
    val list: List<SmallUsername>?
) {
    fun isRealName() = real_name_status == 0
    fun isRealNaming() = real_name_status == 1
}
