/*
 * Reports the outcome of initialization: success with no data, or failure with a message.
 */
package com.belnotra.sysdk.http.callback

interface InitCallback {
    fun onSuccess()
    fun onFailed(errorMsg: String)
}
