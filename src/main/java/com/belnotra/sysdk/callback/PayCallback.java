/*
 * Game-side hooks told whether a payment succeeded or failed with a message.
 */
package com.belnotra.sysdk.callback;

public interface PayCallback {

    void onPaySuccess();

    void onPayFail(String errorMsg);
}
