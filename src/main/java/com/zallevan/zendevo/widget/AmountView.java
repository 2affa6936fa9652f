/*
 * Every change of the count goes through the text field: onClick only writes the next number into
 * etAmount, and afterTextChanged bounds that text, stores it in amount and reports it. A typed
 * value outside the range is replaced in the field by the nearest bound. The upper bound starts at
 * 1, so counts above 1 need setGoods_storage first.
 */
package com.zallevan.zendevo.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallevan.zendevo.R;

/**
 * Quantity stepper: "-", the count, "+". The count stays between 1 and the goods storage;
 * each change the user makes (buttons or typing) is reported to the OnAmountChangeListener.
 * setAmountCount shows a count without reporting it.
 */
public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {
    private int amount = 1;
    private int goods_storage = 1;
    /**
     * True only while setAmountCount writes the field, which makes afterTextChanged ignore that
     * change.
     */
    private boolean isSetting = false;
    private OnAmountChangeListener mListener;
    private EditText etAmount;
    private Button btnDecrease;
    private Button btnIncrease;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.lrecycler_amount_view, this, true);
        etAmount = (EditText) findViewById(R.id.etAmount);
        btnDecrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        etAmount.addTextChangedListener(this);
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        this.mListener = onAmountChangeListener;
    }

    /** The most that can be chosen. */
    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    /** Shows the given count (a number as text) without telling the listener. */
    public void setAmountCount(String count) {
        isSetting = true;
        try {
            amount = Integer.parseInt(count.trim());
        } catch (NumberFormatException | NullPointerException e) {
            // Null or non-numeric text shows 1; for example "abc" sets amount to 1.
            amount = 1;
        }
        etAmount.setText(String.valueOf(amount));
        isSetting = false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnDecrease) {
            if (amount > 1) {
                // amount itself changes only in afterTextChanged, run by this setText; at 1 this
                // button does nothing, as "+" does at goods_storage.
                etAmount.setText(String.valueOf(amount - 1));
            }
        } else if (i == R.id.btnIncrease) {
            if (amount < goods_storage) {
                etAmount.setText(String.valueOf(amount + 1));
            }
        }
        etAmount.clearFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text is left alone so the field can be cleared while typing; amount keeps its last
        // value until a number is entered.
        if (isSetting || TextUtils.isEmpty(s.toString())) {
            return;
        }
        int typed;
        try {
            typed = Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            // Non-empty text that is not an int, such as a number beyond the int range, counts as
            // the storage maximum.
            typed = goods_storage;
        }
        int bounded = Math.max(1, Math.min(goods_storage, typed));
        // The second test catches text like "007", whose value 7 is in range but not written
        // plainly; with storage 5, "8" becomes "5" and "0" becomes "1". Either rewrite runs this
        // method once more, where both tests then pass, and the cursor is moved to the end of the
        // new text.
        if (bounded != typed || !s.toString().equals(String.valueOf(bounded))) {
            // rewriting the text comes back here once with the bounded value
            etAmount.setText(String.valueOf(bounded));
            etAmount.setSelection(etAmount.getText().length());
            return;
        }
        // Typing the count already held, such as retyping "3" over 3, reports nothing.
        if (bounded == amount) {
            return;
        }
        amount = bounded;
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
            mListener.onTextChanged(String.valueOf(amount));
        }
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);

        void onTextChanged(String count);
    }
}
