/*
 * Shows a countdown on a TextView. Each tick blocks clicks and shows the remaining whole seconds
 * in gray. When it finishes, it restores the prompt text and makes the view clickable again. The
 * caller must call start() for ticks to begin.
 */
package zendevo.zallevan.com.data.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, so 59 500 ms left shows as 59s.
        mTextView.setText("已发送" + millisUntilFinished / 1000 + "s");
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
        // The gray span covers the whole text, from index 0 to its length.
        spannableString.setSpan(span, 0, mTextView.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        // Plain text replaces the spanned text, so the gray color goes away with it.
        mTextView.setText("重新获取验证码");
        mTextView.setClickable(true);
    }
}
