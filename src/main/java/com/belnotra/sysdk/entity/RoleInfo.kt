/*
 * Role details the game reports; every field defaults to an empty string, and toJson serializes
 * all fields with a new Gson instance on each call.
 */
package com.belnotra.sysdk.entity

import com.google.gson.Gson

class RoleInfo {
    var dataType: String = ""
    var moneyNum: String = ""
    var roleID: String = ""
    var roleNAME: String = ""
    var roleLevel: String = ""
    var serverID: String = ""
    var serverNAME: String = ""
    var vipLevel: String = ""
    var roleCreateTime: String = ""
    var roleLevelUpTime: String = ""

    fun toJson(): String = Gson().toJson(this)
}
