/*
 * Game-side hooks told when a login finishes with a user or is cancelled.
 */
package com.belnotra.sysdk.callback;

import com.belnotra.sysdk.entity.UserInfo;

public interface LoginCallback {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginCancel();
}
