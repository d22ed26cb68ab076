/*
 * Holds the SDK's process-wide settings as static fields and works out the channel and screen size
 * from ContextProvider.context each time a getter runs. APP_ID, BIZ_ID and CLIENT_KEY start as
 * null and are set elsewhere. The getters need ContextProvider.context to be set before they are
 * called.
 */
package com.belnotra.sysdk.common.java;

import com.belnotra.sysdk.utils.ChannelUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

public class SdkConstants {

    /**
     * 系统
     */
    public static final String SYSTEM = "1";

    /**
     * 游戏id
     */
    public static String APP_ID;

    /**
     * 变现id
     */
    public static String BIZ_ID;

    /**
     * 客户端key
     */
    public static String CLIENT_KEY;

    /**
     * Mutable and defaults to 1 until something reassigns it.
     */
    static public int SCREEN_TYPE = 1;

    /**
     * 获取渠道ID
     */
    public static String getChannelId() {
        return ChannelUtils.getChannel(ContextProvider.context);
    }

    /**
     * 屏幕宽度
     */
    public static int getScreenWith() {
        // Taking the smaller of the two sides gives the short edge whatever the orientation, e.g.
        // 1920x1080 or 1080x1920 both give 1080.
        return Math.min(ScreenUtils.getScreenWidth(ContextProvider.context), ScreenUtils.getScreenHeight(ContextProvider.context));
    }

    /**
     * 屏幕高度
     */
    public static int getScreenHeight() {
        // The larger side, so the same screens both give 1920.
        return Math.max(ScreenUtils.getScreenWidth(ContextProvider.context), ScreenUtils.getScreenHeight(ContextProvider.context));
    }


    /**
     * sdk的版本号
     */
    public static final String SDK_VERSION_CODE = "3";

    /**
     * sdk版本
     */
    public static final String SDK_VERSION = "3";

    /**
     * 支付接口
     */
    public static String PAY_CENTER_URL = "";
    /**
     * Both payment endpoints stay empty strings until they are assigned at runtime.
     */
    public static String PAY_QUERY_URL = "";
}
