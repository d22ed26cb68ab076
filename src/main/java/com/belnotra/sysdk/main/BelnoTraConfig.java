/*
 * Fluent settings object the game fills before init. Every setter returns the same instance, build
 * returns it unchanged, and BelnoTraGame.init reads the package-private fields directly.
 */
package com.belnotra.sysdk.main;

/**
 * SDK配置：游戏id、客户端key、日志开关、横竖屏(1横屏，2竖屏)
 */
public class BelnoTraConfig {

    String appId;
    String clientKey;
    boolean logEnable;
    /**
     * Defaults to landscape when setScreenType is not called.
     */
    int screenType = 1;

    public static BelnoTraConfig create() {
        return new BelnoTraConfig();
    }

    public BelnoTraConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public BelnoTraConfig setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public BelnoTraConfig setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
        return this;
    }

    public BelnoTraConfig setScreenType(int screenType) {
        this.screenType = screenType;
        return this;
    }

    public BelnoTraConfig build() {
        return this;
    }
}
