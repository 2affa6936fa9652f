package com.zallevan.zendevo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home page's flash-sale countdown: the same view as SnapUpCountDownTimerView.
 */
public class QiangouDownTimerView extends SnapUpCountDownTimerView {

    public QiangouDownTimerView(Context context) {
        super(context);
    }

    public QiangouDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
