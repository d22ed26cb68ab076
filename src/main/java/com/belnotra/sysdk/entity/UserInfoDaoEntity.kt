/*
 * Row shape for a saved account. The UserInfo constructor copies the account fields but leaves pwd
 * and channelId null for the caller to set.
 */
package com.belnotra.sysdk.entity

/**
 * 数据库中保存的账号
 */
class UserInfoDaoEntity() {
    var userid: String? = null
    var username: String? = null
    var nickname: String? = null
    var pwd: String? = null
    var lastLoginTime: String? = null
    var mobile: String? = null
    var token: String? = null
    var channelId: String? = null

    constructor(userInfo: UserInfo) : this() {
        userid = userInfo.uid
        username = userInfo.username
        nickname = userInfo.nick_name
        mobile = userInfo.mobile
        token = userInfo.token
        // The time is stored as epoch milliseconds written as decimal text.
        lastLoginTime = System.currentTimeMillis().toString()
    }
}
