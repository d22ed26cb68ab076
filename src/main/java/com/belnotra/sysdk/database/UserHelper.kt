/*
 * Keeps the logged-in main account and its chosen sub-account in memory. A new main login clears
 * the sub-account, and within this object only a sub-account login reports success to the game.
 */
package com.belnotra.sysdk.database

import com.belnotra.sysdk.callback.CallbackManager
import com.belnotra.sysdk.entity.SmallUserInfoEntity
import com.belnotra.sysdk.entity.UserInfo

/**
 * 当前登录的账号和小号
 */
object UserHelper {
    private var userInfo: UserInfo? = null
    private var smallUserInfo: SmallUserInfoEntity? = null

    @JvmStatic
    fun getUserInfo() = userInfo

    @JvmStatic
    fun getSmallUserInfo() = smallUserInfo

    @JvmStatic
    fun loginSuccess(userInfo: UserInfo) {
        this.userInfo = userInfo
        smallUserInfo = null
    }

    /**
     * 小号登录成功即登录完成，通知游戏
     */
    @JvmStatic
    fun smallUsernameLoginSuccess(smallUserInfo: SmallUserInfoEntity) {
        this.smallUserInfo = smallUserInfo
        // The game receives a copy of the main account carrying the sub-account's uid and token,
        // while the stored main account stays unchanged, so getUserInfo still returns the main uid
        // and token. With no main account stored, nothing is reported.
        val user = userInfo?.copy(uid = smallUserInfo.uid, token = smallUserInfo.token) ?: return
        CallbackManager.getInstance().loginCallback?.onLoginSuccess(user)
    }

    @JvmStatic
    fun logout() {
        userInfo = null
        smallUserInfo = null
    }
}
