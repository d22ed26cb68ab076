/*
 * MD5 helper used to build request signatures. getMD5 is only an alias for md5.
 */
package com.belnotra.sysdk.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * 小写十六进制MD5
     */
    @JvmStatic
    fun md5(str: String): String =
        MessageDigest.getInstance("MD5").digest(str.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun getMD5(str: String) = md5(str)
}
