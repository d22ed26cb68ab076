/*
 * Owns at most one float view. It is created on the first show with that call's activity and
 * reused afterwards, even when a later call passes a different activity.
 */
package com.belnotra.sysdk.manager;

import android.app.Activity;

import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.widget.FloatView;

/**
 * 悬浮球：初始化返回isdisplay_buoy为1时，登录后显示
 */
public class FloatViewManager {

    private static final FloatViewManager instance = new FloatViewManager();

    public FloatView floatView;

    public static FloatViewManager getInstance() {
        return instance;
    }

    public void showFloatView(Activity activity) {
        // Returns without showing anything until an init reply exists with the flag set to "1".
        if (Config.initEntity == null || !"1".equals(Config.initEntity.getIsdisplay_buoy())) {
            return;
        }
        if (floatView == null) {
            floatView = new FloatView(activity);
        }
        floatView.show();
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void release() {
        if (floatView != null) {
            floatView.release(floatView.getContext());
            // Set to null so the next show builds a new view.
            floatView = null;
        }
    }
}
