// Stand-in for the union host that loads SDK plug-ins (not packaged with the SDK): only the
// members EGameBelnoTraSDKPlugin calls. It prints and records what the plug-in reports.
package com.obvadex.union.link;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obvadex.union.api.OnExitListener;
import com.obvadex.union.api.PayInfo;
import com.obvadex.union.api.RoleInfo;
import com.obvadex.union.api.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class AbsSdkPlugin {

    /** What the plug-in reported, in order, e.g. "loginSuccess:1001". */
    public final List<String> events = new ArrayList<>();

    protected Context mContext;
    private Activity currentActivity;
    private UserInfo currentUser;

    public AbsSdkPlugin(Context context) {
        mContext = context;
    }

    public abstract void onApplicationCreate(Application application);

    public void onCreate(Activity activity) {
        currentActivity = activity;
    }

    public abstract void login(Activity activity);

    public abstract void onEnterGame(RoleInfo gameInfo);

    public abstract void onRoleInfoChange(RoleInfo gameInfo);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void exit(Activity activity, RoleInfo roleInfo, OnExitListener listener);

    public void onDestroy(Activity activity) {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo userInfo) {
        currentUser = userInfo;
    }

    /** appid and clientkey from the settings belnotra.appid and belnotra.clientkey. */
    public String getSDKParams() {
        try {
            return new JSONObject()
                    .put("appid", System.getProperty("belnotra.appid", ""))
                    .put("clientkey", System.getProperty("belnotra.clientkey", ""))
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** 0 landscape, 1 portrait. */
    public int getOrientation() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }

    public String createUniqueKey(String uid) {
        return "belnotra_" + uid;
    }

    /** Answers from its input alone: a token and a user id make a valid login. */
    public TokenVerifyResponse tokenVerify(Activity activity, String userId, Hashtable<String, Object> params) {
        Object token = params.get("token");
        boolean ok = token != null && !token.toString().isEmpty() && params.get("userID") != null;
        return new TokenVerifyResponse(ok, userId, ok ? "ok" : "token missing");
    }

    public UserInfo createUsdkUserInfo(TokenVerifyResponse resp) {
        return new UserInfo(resp.getUserId());
    }

    /** Restarts the game activity, as the host does after an account switch. */
    public void restartApp(Context context) {
        report("restartApp");
        Activity activity = currentActivity;
        if (activity != null) {
            Intent intent = new Intent(activity, activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public void notifyLoginSuccess(UserInfo userInfo) {
        report("loginSuccess:" + userInfo.getUserId());
    }

    public void notifyLoginFailed(String msg) {
        report("loginFailed:" + msg);
    }

    public void notifyPaySuccess() {
        report("paySuccess");
    }

    public void notifyPayFailed(String msg) {
        report("payFailed:" + msg);
    }

    private synchronized void report(String event) {
        System.out.println("[union host] " + event);
        events.add(event);
    }

    public static class TokenVerifyResponse {
        private final boolean success;
        private final String userId;
        private final String respMsg;

        public TokenVerifyResponse(boolean success, String userId, String respMsg) {
            this.success = success;
            this.userId = userId;
            this.respMsg = respMsg;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getUserId() {
            return userId;
        }

        public String getRespMsg() {
            return respMsg;
        }
    }
}
