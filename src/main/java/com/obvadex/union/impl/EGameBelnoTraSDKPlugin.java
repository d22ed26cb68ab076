/*
 * Connects the BelnoTraGame SDK to the AbsSdkPlugin contract. onCreate starts initialisation with
 * appid and clientkey read from the getSDKParams JSON. login either logs in directly or, if init
 * has not yet succeeded, runs init again and lets its success callback start the login. A
 * successful SDK login hands the uid and token to a background thread that calls tokenVerify and
 * reports the result through notifyLoginSuccess or notifyLoginFailed. Role reports cache the
 * server and role fields that pay later copies into PayParams, so a payment made before any report
 * uses the "1" and 角色1 defaults.
 */
package com.obvadex.union.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.link.AbsSdkPlugin;
import com.belnotra.sysdk.callback.LoginCallback;
import com.belnotra.sysdk.callback.PayCallback;
import com.belnotra.sysdk.callback.SwitchAccountCallback;
import com.belnotra.sysdk.entity.PayParams;
import com.belnotra.sysdk.entity.UserInfo;
import com.belnotra.sysdk.http.callback.InitCallback;
import com.belnotra.sysdk.main.BelnoTraConfig;
import com.belnotra.sysdk.main.BelnoTraGame;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class EGameBelnoTraSDKPlugin extends AbsSdkPlugin {
    /**
     * Filled in doSDKInit, and left as "" if the params JSON cannot be parsed.
     */
    private String appid = "";
    private String clientkey = "";

    /**
     * Defaults that stand until onSubmitGameInfo overwrites them. pay reads the same fields.
     */
    private String serverId = "1";
    private String roleLevel = "1";
    private String roleId = "1";
    private String roleName = "角色1";
    private String serverName = "1";

    /**
     * false means a login is waiting for init to finish. The init success callback checks it and
     * then sets it back to true.
     */
    private boolean isOnCreated;
    /**
     * Set only in the init success callback and never reset.
     */
    private boolean isInited;
    public EGameBelnoTraSDKPlugin(Context context) {
        super(context);
    }

    @Override
    public void onApplicationCreate(Application application) {

    }
    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);

        isOnCreated = true;
        // Runs init on every onCreate, and each run registers the switch-account callback again.
        doSDKInit(activity);
    }

    @Override
    public void login(Activity activity) {
        if (isInited) {
            doSDKLogin(activity);
        } else {
           // Clearing the flag makes the next init success start the login. If login is tapped
           // before init finishes, init runs again, and the first success to arrive calls
           // doSDKLogin and sets the flag back to true.
           isOnCreated = false;
           doSDKInit(activity);
        }
    }

    @Override
    public void onEnterGame(RoleInfo gameInfo) {
        // Passes type code "3" for entering the game. onRoleInfoChange passes "4".
        onSubmitGameInfo(gameInfo, "3");
    }

    @Override
    public void onRoleInfoChange(RoleInfo gameInfo) {
        onSubmitGameInfo(gameInfo, "4");
    }

    public void onSubmitGameInfo(RoleInfo gameInfo, String type) {
        try{
            // An exception here keeps the previous serverId. A null return value is stored as is.
            serverId = gameInfo.getServerId();
        }catch (Exception e){}
        // An empty level or id in gameInfo keeps the cached value from the previous report.
        roleLevel = TextUtils.isEmpty(gameInfo.getRoleLevel()) ? roleLevel : gameInfo.getRoleLevel();
        roleId = TextUtils.isEmpty(gameInfo.getRoleId()) ? roleId : gameInfo.getRoleId();
        // Falls back from the new name to the cached name to roleId, e.g. an empty new name with
        // an empty cached name gives roleId.
        roleName = TextUtils.isEmpty(gameInfo.getRoleName()) ? (TextUtils.isEmpty(roleName) ? roleId: roleName) : gameInfo.getRoleName();
        // Falls back from the new name to the cached name to serverId as text. A null serverId
        // becomes the text "null".
        serverName = TextUtils.isEmpty(gameInfo.getServerName()) ? (TextUtils.isEmpty(serverName) ? (""+serverId):serverName) : gameInfo.getServerName();

        com.belnotra.sysdk.entity.RoleInfo  roleInfoBean = new com.belnotra.sysdk.entity.RoleInfo();
        roleInfoBean.setDataType(type); // 上报类型
        roleInfoBean.setMoneyNum("0");       // 游戏货币数量
        roleInfoBean.setRoleID(roleId);        // 角色ID、必须为字符串
        roleInfoBean.setRoleNAME(roleName);     // 角色名称
        roleInfoBean.setRoleLevel(roleLevel);    // 角色等级、必须为字符串
        roleInfoBean.setServerID(serverId);      // 区ID、必须为字符串
        roleInfoBean.setServerNAME(serverName);    // 区名称
        roleInfoBean.setVipLevel("1");        // 角色VIP等级
        // Creation time, level-up time, VIP level and money count are fixed values, not taken from
        // gameInfo.
        roleInfoBean.setRoleCreateTime("1569833251"); // 角色创建时间
        roleInfoBean.setRoleLevelUpTime("1569833251"); // 角色等级升级时间

        // Reports through getCurrentActivity(), because no activity is passed into this method.
        BelnoTraGame.submitRoleInfo(getCurrentActivity(), roleInfoBean);
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo) {
        // serverPayData must be JSON with an int amount and the string keys extension, productID
        // and productNAME. A missing key throws JSONException, which ends up in the failure path
        // below.
        String serverPayData = payInfo.getServerPayData();
        if (!TextUtils.isEmpty(serverPayData)) {
            try {
                JSONObject job = new JSONObject(serverPayData);
                int amount = job.getInt("amount");
                String extension = job.getString("extension");
                String productId = job.getString("productID");
                String productName = job.getString("productNAME");
                PayParams payParams = new PayParams();
                payParams.setOrigPrice(amount);                 // 金额
                payParams.setExtension(extension);              // 扩展参数
                payParams.setProductID(productId);             // 商品ID
                payParams.setProductNAME(productName);           // 商品名称
                // Role and server fields come from the last role report, or from the defaults if
                // there has been none.
                payParams.setRoleID(roleId);                   // 角色ID，必须为字符串
                payParams.setRoleNAME(roleName);                 // 角色名称
                payParams.setServerID(serverId);                 // 区ID，必须为字符串
                payParams.setServerNAME(serverName);               // 区名称

                BelnoTraGame.pay(activity, payParams, new PayCallback() {
                    @Override
                    public void onPaySuccess() {
                        notifyPaySuccess();
                    }

                    @Override
                    public void onPayFail(String errorMsg) {
                        notifyPayFailed(errorMsg);
                    }
                });
            } catch (Exception e) {
                // Any exception while building or starting the payment is reported as a failure
                // with the same message as empty pay data.
                e.printStackTrace();
                notifyPayFailed("支付失败.");
            }
        } else {
            notifyPayFailed("支付失败.");
        }
    }

    @Override
    public void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener) {

        // The OnExitListener passed in is never called here.
        BelnoTraGame.exitGame(activity);
    }

    @Override
    public void onDestroy(final Activity activity) {
        super.onDestroy(activity);
        // The superclass runs its onDestroy before the SDK is told about the destroy.
        BelnoTraGame.onDestroyed(activity);
    }

    private void doSDKInit(final Activity activity) {
        try {
            // If parsing fails, appid and clientkey keep their previous values ("" at first) and
            // init still runs with them.
            JSONObject jo = new JSONObject(getSDKParams());
            appid = jo.getString("appid");
            clientkey = jo.getString("clientkey");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BelnoTraConfig config = BelnoTraConfig.create()
                .setAppId(appid)
                .setClientKey(clientkey)
                // 是否开启log
                .setLogEnable(false)
                //横竖屏设置
                .setScreenType(getOrientation()==0 ? 1:2)
                .build();
        BelnoTraGame.init(activity, config, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.i("egsdk", "初始化成功");
                isInited = true;
                // Starts the login only when login() asked for one before init was ready.
                if (!isOnCreated) {
                    isOnCreated = true;
                    doSDKLogin(activity);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // A failure is only logged. isInited stays false, so the next login() runs init
                // again.
                Log.i("egsdk", "初始化失败:" + errorMsg);
            }
        });

        BelnoTraGame.registerSwitchAccountCallback(new SwitchAccountCallback() {
            public void onSwitchAccount() {
                Log.i("egsdk", "onSwitchAccount");
                // An account switch restarts the app through mContext rather than logging in again
                // here.
                restartApp(mContext);
            }
        });
    }

    private void doSDKLogin(final Activity activity) {
        // Cancelling the SDK login is reported to the caller as a login failure.
        BelnoTraGame.login(activity, new LoginCallback() {
            @Override
            public void onLoginSuccess(final UserInfo userInfo) {
                final String uid = userInfo.getUid();
                final String token = userInfo.getToken();
                Log.i("egsdk", "onLoginSuccess->uid:" + uid);
                // Token verification runs on its own thread, so this callback returns right away.
                tokenCheck(activity, uid, token);
            }

            @Override
            public void onLoginCancel() {
                notifyLoginFailed("onLoginCancel");
            }
        });
    }

    private void tokenCheck(final Activity activity, final String uid, final String token) {
        // Starts a new thread for each login, and the notify callbacks run on that background
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // tokenVerify gets the key from createUniqueKey, while the params still carry
                    // the raw uid.
                    String userid = createUniqueKey(uid);
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    params.put("userID", uid);
                    params.put("token", token);
                    TokenVerifyResponse resp = tokenVerify(activity, userid, params);
                    // A null response is reported with the generic 登录失败. message, as is any
                    // exception.
                    if(resp!=null) {
                        if (resp.isSuccess()) {
                            com.obvadex.union.api.UserInfo ui = createUsdkUserInfo(resp);
                            setCurrentUser(ui);
                            notifyLoginSuccess(ui);
                        } else {
                            notifyLoginFailed(resp.getRespMsg());
                        }
                    }else{
                        notifyLoginFailed("登录失败.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyLoginFailed("登录失败.");
                }
            }
        }).start();
    }
}
