/*
 * Carries a reply code as a string. Server codes come from the envelope, while 1000, 1001 and 1002
 * are produced on the client by ThrowableHandler.
 */
package com.belnotra.sysdk.http.exception

/**
 * 接口错误：服务器返回的错误码，或ThrowableHandler转换的异常
 */
class ApiException(val code: String, val msg: String) : Exception(msg) {

    /**
     * Each flag is a plain string comparison; ANTI_ADDICTION has no flag, so callers must compare
     * code with it directly.
     */
    val isNeedRealName get() = code == NEED_REAL_NAME
    val isTokenOutDate get() = code == TOKEN_OUT_DATE
    val isNotYetOpenService get() = code == NOT_YET_OPEN_SERVICE
    val isUnderAgeCantLogin get() = code == UNDER_AGE_CANT_LOGIN
    val isSmallLoginNotRealNameOver1h get() = code == SMALL_LOGIN_NOT_REAL_NAME_OVER_1H

    companion object {
        const val SUCCESS = "200"
        const val TOKEN_OUT_DATE = "40"
        const val NOT_YET_OPEN_SERVICE = "41"
        const val UNDER_AGE_CANT_LOGIN = "42"
        const val SMALL_LOGIN_NOT_REAL_NAME_OVER_1H = "43"
        const val NEED_REAL_NAME = "44"
        const val ANTI_ADDICTION = "77"
        const val NETWORK_ERROR = "1001"
        const val PARSE_ERROR = "1002"
        const val UNKNOWN = "1000"
    }
}
