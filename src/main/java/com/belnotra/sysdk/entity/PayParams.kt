/*
 * Serializable order details that the game fills and hands to pay; every field defaults to zero or
 * an empty string.
 */
package com.belnotra.sysdk.entity

import java.io.Serializable

class PayParams : Serializable {
    var origPrice: Float = 0f
    var extension: String = ""
    var productID: String = ""
    var productNAME: String = ""
    var roleID: String = ""
    var roleNAME: String = ""
    var serverID: String = ""
    var serverNAME: String = ""
}
