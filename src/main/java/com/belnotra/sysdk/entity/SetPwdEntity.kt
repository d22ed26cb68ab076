/*
 * Mobile and code pair returned by the forgot-password request.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

data class SetPwdEntity(val mobile: String, val code: String) : Serializable
