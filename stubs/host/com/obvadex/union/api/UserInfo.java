// Stand-in for the union host's API (not packaged with the SDK).
package com.obvadex.union.api;

public class UserInfo {

    private final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
