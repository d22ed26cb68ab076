/*
 * Static entry points the game calls. init must run first: it stores the application context,
 * keys, screen type and device code before InitManager starts, because request signing and
 * ParamInterceptor read these values. login, pay and registerSwitchAccountCallback store their
 * callbacks in CallbackManager, replacing earlier ones, and open SDK screens. onDestroyed tears
 * down the float view and the SDK's activities.
 */
package com.belnotra.sysdk.main;

import android.app.Activity;

import com.belnotra.sysdk.callback.CallbackManager;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.common.java.SdkConstants;
import com.belnotra.sysdk.database.UserInfoDao;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.RoleInfo;
import com.belnotra.sysdk.entity.UserInfo;
import com.belnotra.sysdk.http.InitManager;
import com.belnotra.sysdk.http.SubmitRoleInfoTask;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.manager.ActivityManager;
import com.belnotra.sysdk.manager.FloatViewManager;
import com.belnotra.sysdk.ui.pay.PayDialogActivity;
import com.belnotra.sysdk.utils.AppTool;
import com.belnotra.sysdk.utils.DeviceConstant;
import com.belnotra.sysdk.utils.DialogUtils;

/**
 * SDK入口
 */
public class BelnoTraGame {

    public static void init(Activity activity, BelnoTraConfig config, InitCallback initCallback) {
        ContextProvider.context = activity.getApplicationContext();
        SdkConstants.APP_ID = config.appId;
        SdkConstants.CLIENT_KEY = config.clientKey;
        SdkConstants.SCREEN_TYPE = config.screenType;
        Config.LOG_ENABLE = config.logEnable;
        // Set before InitManager.init so that machine_code is present on the first request.
        DeviceConstant.mathine_code = AppTool.getImei(activity);
        InitManager.init(activity, initCallback);
    }

    public static void registerSwitchAccountCallback(SwitchAccountCallback callback) {
        CallbackManager.getInstance().switchAccountCallback = callback;
    }

    /**
     * 有保存的账号时自动登录，否则显示登录框；登录成功后显示悬浮球
     */
    public static void login(final Activity activity, final LoginCallback loginCallback) {
        // The wrapper shows the float view before telling the game. This happens on every success
        // report, including the sub-account one from UserHelper.
        CallbackManager.getInstance().loginCallback = new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                FloatViewManager.getInstance().showFloatView(activity);
                loginCallback.onLoginSuccess(userInfo);
            }

            @Override
            public void onLoginCancel() {
                loginCallback.onLoginCancel();
            }
        };
        // The database is opened only to test for a saved account and is closed at once; a saved
        // account leads to the auto-login dialog, otherwise the login dialog opens.
        UserInfoDao userInfoDao = new UserInfoDao(activity);
        boolean hasAccount = userInfoDao.getLastLoginUserInfo() != null;
        userInfoDao.closeDataBase();
        if (hasAccount) {
            DialogUtils.showAutoLoginDialog(activity);
        } else {
            DialogUtils.showLoginDialog(activity);
        }
    }

    public static void submitRoleInfo(Activity activity, RoleInfo roleInfo) {
        new SubmitRoleInfoTask(activity, roleInfo).execute();
    }

    public static void pay(Activity activity, PayParams payParams, PayCallback payCallback) {
        // Stored before any screen opens so a payment result can reach it. PAY_MODE_H5 is read at
        // call time, so its value after the init reply decides which screen opens.
        CallbackManager.getInstance().payCallback = payCallback;
        if (Config.PAY_MODE_H5) {
            DialogUtils.showPayDialog(activity, payParams);
        } else {
            PayDialogActivity.Companion.start(activity, payParams);
        }
    }

    public static void exitGame(Activity activity) {
        DialogUtils.showExitGameDialog(activity);
    }

    public static void onDestroyed(Activity activity) {
        // The float view is released first, then every activity the SDK tracks is finished.
        FloatViewManager.getInstance().release();
        ActivityManager.finishAll();
    }
}
