/*
 * Game-side hook invoked when the player switches to another account.
 */
package com.belnotra.sysdk.callback;

public interface SwitchAccountCallback {

    void onSwitchAccount();
}
