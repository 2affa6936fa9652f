package com.zallevan.zendevo.widget.lrecycler.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zallevan.zendevo.R;

/**
 * Header above the cart's recommendations that tells the cart is empty; hidden while the cart
 * holds goods.
 */
public class CartEmptyHeader extends LinearLayout {
    private LinearLayout ll_cart_empty;

    public CartEmptyHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.lrecycler_cart_empty_header, this, true);
        ll_cart_empty = (LinearLayout) findViewById(R.id.ll_cart_empty);
    }

    /** The header stays in the list; only its content shows or folds to no height. */
    public void setEmptyHeaderVisibility(int visibility) {
        ll_cart_empty.setVisibility(visibility);
    }
}
