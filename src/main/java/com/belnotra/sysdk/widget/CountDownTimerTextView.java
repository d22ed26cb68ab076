/*
 * Turns a text view into a verification-code button that, after startCountDown, disables itself
 * and counts down about sixty seconds before re-enabling. init gives it a background with one
 * drawable for the enabled state and one for the disabled state, so the timer's setEnabled calls
 * switch the border while its callbacks switch text and color.
 */
package com.belnotra.sysdk.widget;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.belnotra.sysdk.utils.ResourceUtils;

public class CountDownTimerTextView extends TextView {

    public boolean isOnTick = false;

    /**
     * Runs 60.5 s in 1 s steps: the first tick comes with about 60500 ms left, and 60500 / 1000
     * gives 60, so the label starts at 60s rather than 59s.
     */
    public CountDownTimer mCountDownTimer = new CountDownTimer(60500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // 不可点击
            setEnabled(false);
            setText("重新发送(" + millisUntilFinished / 1000 + "s)");
            // isOnTick is true after the first tick, so the gray color is set once per countdown
            // rather than every second; onFinish clears it for the next run.
            if (!isOnTick) {// 开始倒计时
                setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "mw_tv_unenable")));
            }
            isOnTick = true;
        }

        @Override
        public void onFinish() {
            isOnTick = false;
            setText("获取验证码");
            setEnabled(true);
            setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "mw_blue")));
        }
    };

    public CountDownTimerTextView(Context context) {
        super(context);
        init();
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        StateListDrawable drawable = new StateListDrawable();
        // Blue stroke when enabled and gray when disabled, so each setEnabled in the timer also
        // swaps the border.
        drawable.addState(new int[]{android.R.attr.state_enabled}, ContextCompat.getDrawable(getContext(), ResourceUtils.getDrawableId(getContext(), "mw_shape_stroke_blue_6")));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, ContextCompat.getDrawable(getContext(), ResourceUtils.getDrawableId(getContext(), "mw_shape_stroke_gray_6")));
        setBackground(drawable);
        setText("获取验证码");
        setTextColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "mw_blue")));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    public void release() {
        // CountDownTimer.cancel does not call onFinish, so the view keeps the text and disabled
        // state of the last tick.
        mCountDownTimer.cancel();
    }

    public void startCountDown() {
        mCountDownTimer.start();
    }
}
