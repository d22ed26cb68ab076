/*
 * Shows a floating logo in its own application-attached window above the host Activity. The user
 * can drag it, and on release it glides to the left or right edge; a short press opens the home
 * dialog instead. Each touch resets a 3 s idle timer, whose finish swaps in a left or right edge
 * image. A daemon Timer polls the red-point request every 60 s on the Activity's UI thread,
 * toggling the dot and storing the newest activity id. The inflated mFloatLayout, not this
 * FrameLayout, is what show adds to the WindowManager and what hide and release remove. The
 * context must be an Activity, since init casts it.
 */
package com.belnotra.sysdk.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnotra.sysdk.ext.ViewClickExtKt;
import com.belnotra.sysdk.http.FloatRedPointManager;
import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface;
import com.belnotra.sysdk.utils.DialogUtils;
import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.PreferencesHelper;
import com.belnotra.sysdk.utils.ResourceUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FloatView extends FrameLayout {

    public WindowManager windowmanager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Daemon timer, so it does not keep the process alive; it is scheduled at the end of init and
     * cancelled in release.
     */
    public Timer mTimer = new Timer(true);
    public FrameLayout mFloatLayout;
    public ImageView mFloatView;
    public View mViewRedPoint;
    public int screenWidth;
    public MyCountDownTimer myCountDownTimer;
    /**
     * Written on each release by which half of the screen the finger was in, then read by
     * MyCountDownTimer.onFinish to pick the edge image.
     */
    public boolean mIsLeft = true;
    /**
     * Runs on the Timer's background thread, so it posts checkRedPoint to the UI thread because
     * that touches views; if the context is not an Activity, the poll does nothing.
     */
    public TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkRedPoint();
                    }
                });
            }
        }
    };

    public FloatView(Context context) {
        super(context);
        init();
    }

    public FloatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void checkRedPoint() {
        FloatRedPointManager.request(new FloatRedPointManager.Callback() {
            @Override
            public void getNewActivityId(@NotNull String activityId) {
                // An id of "0" means nothing new. Any other id shows the dot, sets the shared flag
                // and saves the id.
                if (!TextUtils.equals(activityId, "0")) {
                    mViewRedPoint.setVisibility(VISIBLE);
                    SdkRepositoryInterface.getInstance().setHasNewActivity(true);
                    PreferencesHelper.setLastActivityId(activityId);
                } else {
                    SdkRepositoryInterface.getInstance().setHasNewActivity(false);
                    // INVISIBLE keeps the dot's space in the layout, unlike the GONE used by
                    // setRedPointVisible.
                    mViewRedPoint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // 3 s in 1 s steps, but only onFinish does any work.
        myCountDownTimer = new MyCountDownTimer(3000, 1000);
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        // Inflated with this view as parent only for layout params, and not attached to it; this
        // layout is the one placed into the window.
        mFloatLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "mw_float_view"), FloatView.this, false);
        mFloatView = mFloatLayout.findViewById(ResourceUtils.getViewId(getContext(), "iv_logo"));
        mViewRedPoint = mFloatLayout.findViewById(ResourceUtils.getViewId(getContext(), "view_red_point"));
        ViewClickExtKt.clickListener(mFloatLayout, 400, new Function1<FrameLayout, Unit>() {
            @Override
            public Unit invoke(FrameLayout frameLayout) {
                // Casts the context to Activity; a tap only reaches here when the touch listener
                // returns false.
                DialogUtils.showFloatHomeDialog((Activity) getContext());
                return null;
            }
        });
        windowmanager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // 不获取焦点，窗口外的触摸事件交给后面的窗口处理
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With TOP | START gravity, x and y are pixel offsets from the top-left corner, which the
        // drag code adds to; the view starts at the left edge, 60 dp down.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = ScreenUtils.dp2px(getContext(), 60);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        // The attached-dialog window type needs the token of the Activity's window, taken here
        // from its decor view.
        layoutParams.token = ((Activity) getContext()).getWindow().getDecorView().getWindowToken();

        mFloatLayout.setOnTouchListener(new OnTouchListener() {
            float startX;
            float startY;
            float downX;
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mFloatLayout", event.getAction() + "");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new press stops the idle timer and restores the full logo, so the edge
                        // image only shows after 3 s without touches.
                        myCountDownTimer.cancel();
                        mFloatView.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo"));
                        // 获取按下时 x , y 坐标 , 并记录
                        startX = event.getRawX();
                        startY = event.getRawY();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Returning false leaves the gesture to the click handling, so a tap can
                        // still open the dialog.
                        return false;
                    case MotionEvent.ACTION_MOVE: // 获取滑动时移动的 x,y 距离数。
                        // Each delta is measured from the previous event, and startX is then
                        // reset, so moves add up step by step; a raw x going from 100 to 112 moves
                        // the window right by 12 px.
                        int x = (int) (event.getRawX() - startX);
                        int y = (int) (event.getRawY() - startY);
                        layoutParams.x += x;
                        layoutParams.y += y;
                        windowmanager.updateViewLayout(mFloatLayout, layoutParams);
                        startX = event.getRawX();
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP: // 开始计时
                        myCountDownTimer.start();
                        int nowX = (int) event.getRawX(); // 返回的是相对屏幕左上角的 x,y 坐标
                        float nowY = event.getRawY();

                        int disX;
                        // With screenWidth 1080, a release at x 400 is below 540, so the view
                        // snaps to x 0 and is marked left.
                        if (nowX < screenWidth / 2) {
                            // 如果松开时的 x 坐标在屏幕中点线的左边,则更新坐标让他靠近左边界。
                            disX = 0;
                            mIsLeft = true;
                            layoutParams.windowAnimations = android.R.anim.fade_in;
                        } else {
                            // 如果松开时的 x 坐标在屏幕中点线的右边, 则更新坐标让他靠近右边界。
                            disX = screenWidth - mFloatLayout.getMeasuredWidth() / 2;
                            mIsLeft = false;
                            layoutParams.windowAnimations = android.R.anim.fade_out;
                        }

                        ValueAnimator animator = ValueAnimator
                                .ofInt(layoutParams.x, disX)
                                .setDuration(Math.abs(layoutParams.x - disX));
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                layoutParams.x = (Integer) animation.getAnimatedValue();
                                windowmanager.updateViewLayout(mFloatLayout, layoutParams);
                            }
                        });

                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.start();
                        // A move of over 6 px on either axis, from the press to the release,
                        // is a drag; a shorter one is a tap.
                        if (Math.abs(nowX - downX) > 6 || Math.abs(nowY - downY) > 6) {
                            // 视为拖动，消费事件，不当作点击
                            return true;
                        }
                        // A release within 6 px falls through to return false, so the click
                        // listener sees a tap.
                        break;
                }

                return false;
            }
        });

        checkRedPoint();
        // The first run has no delay, then repeats every 60000 ms until release cancels the Timer.
        mTimer.schedule(mTimerTask, 0, 60000);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setRedPointVisible(boolean visible) {
        // GONE removes the dot's space, whereas checkRedPoint hides it with INVISIBLE.
        mViewRedPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void release(Context context) {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }

        if (mTimer != null) {
            // A cancelled java.util.Timer cannot schedule tasks again, so polling does not resume
            // on this instance after release.
            mTimer.cancel();
        }

        try {
            // Removing only when attached avoids asking the WindowManager to remove a view it
            // never added; any other error is printed, not thrown.
            if (mFloatLayout.isAttachedToWindow()) {
                windowmanager.removeViewImmediate(mFloatLayout);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyCountDownTimer extends CountDownTimer {

        private MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mIsLeft) {
                // Picks the image for the edge the view last snapped to, using mIsLeft.
                mFloatView.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo_left"));
            } else {
                mFloatView.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo_right"));
            }
        }
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        try {
            // Restarts the idle timer and shows the full logo before adding the window. If the
            // layout is already added, addView throws and the catch only logs it.
            myCountDownTimer.start();
            mFloatView.setImageResource(ResourceUtils.getDrawableId(getContext(), "mw_float_logo"));
            Log.i("BelnoTraSDK", "FloatView:show");
            //添加mFloatLayout
            windowmanager.addView(mFloatLayout, layoutParams);
        } catch (Exception e) {
            Logger.i("myCountDownTimer", e.getMessage());
            e.printStackTrace();
        }
    }

    public void hide() {
        //移除mFloatLayout
        try {
            if (mFloatLayout.isAttachedToWindow()) {
                windowmanager.removeViewImmediate(mFloatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
