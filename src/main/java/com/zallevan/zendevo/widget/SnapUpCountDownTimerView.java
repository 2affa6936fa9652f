/*
 * The remaining time is kept as whole seconds: setTime sets and shows it, start posts the tick
 * runnable, and each tick takes one second off, redraws and posts itself again until zero. A
 * setTime while ticking changes the value the next tick counts down from.
 */
package com.zallevan.zendevo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.interfaces.ITimerDownCallBack;

import java.util.Locale;

/**
 * Countdown shown as hours:minutes:seconds (hours are not wrapped at 24) that ticks once a
 * second after start() and stops at 00:00:00, telling its ITimerDownCallBack if one is set.
 */
public class SnapUpCountDownTimerView extends LinearLayout {
    private final TextView tv_hour;
    private final TextView tv_min;
    private final TextView tv_sec;
    /**
     * Bound to the main looper so every tick, which writes the TextViews, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remainSeconds;
    private ITimerDownCallBack timerDownCallBack;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remainSeconds > 0) {
                remainSeconds--;
                show();
            }
            // From 2 seconds: the first tick shows 00:00:01 and reposts, the second shows 00:00:00
            // and calls onTimerComplete instead of reposting.
            if (remainSeconds > 0) {
                handler.postDelayed(this, 1000);
            } else if (timerDownCallBack != null) {
                timerDownCallBack.onTimerComplete();
            }
        }
    };

    public SnapUpCountDownTimerView(Context context) {
        this(context, null);
    }

    public SnapUpCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.lrecycler_countdown_view, this, true);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_min = (TextView) findViewById(R.id.tv_min);
        tv_sec = (TextView) findViewById(R.id.tv_sec);
    }

    public void setTime(int hours, int minutes, int seconds) {
        // Computed in long; for example 1, 2, 5 gives 3725.
        remainSeconds = hours * 3600L + minutes * 60L + seconds;
        show();
    }

    /** Starts (or restarts) ticking from the time set. */
    public void start() {
        handler.removeCallbacks(tick);
        // Removing first keeps a second start from running two ticks a second; at 0 nothing is
        // posted and the callback is not told.
        if (remainSeconds > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    /** Told once the countdown reaches zero. */
    public void setTimerDownCallBack(ITimerDownCallBack timerDownCallBack) {
        this.timerDownCallBack = timerDownCallBack;
    }

    private void show() {
        // 3725 seconds shows 01, 02, 05; 100 hours shows 100, since %02d only pads.
        long hours = remainSeconds / 3600;
        long minutes = remainSeconds % 3600 / 60;
        long seconds = remainSeconds % 60;
        tv_hour.setText(String.format(Locale.US, "%02d", hours));
        tv_min.setText(String.format(Locale.US, "%02d", minutes));
        tv_sec.setText(String.format(Locale.US, "%02d", seconds));
    }
}
