/*
 * Holds the game's login, pay and switch-account callbacks in one shared instance; each
 * registration overwrites the previous one, so only the latest of each is kept.
 */
package com.belnotra.sysdk.callback;

/**
 * 保存游戏注册的回调
 */
public class CallbackManager {

    public static final CallbackManager instance = new CallbackManager();

    public LoginCallback loginCallback;
    public PayCallback payCallback;
    public SwitchAccountCallback switchAccountCallback;

    public static CallbackManager getInstance() {
        return instance;
    }
}
