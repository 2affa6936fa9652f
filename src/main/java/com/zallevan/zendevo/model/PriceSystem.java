package com.zallevan.zendevo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Current and crossed-out price, converted from hundredths, e.g. "899" becomes "8.99".
 */
public class PriceSystem implements Serializable {

    public PriceSystem(JSONObject o) {
        if (o != null) {
            // A price that is not crossed may come without a crossed price, which then counts as 0.
            // Any other failure is caught, so a missing or non-numeric price is kept as received.
            try {
                Log.v("zdx3333","  ooo->  "+o.toString());
                is_crossed = o.optString("is_crossed");
                crossed_price = o.optString("crossed_price");
                double price_double = o.optDouble("crossed_price", 0);
                crossed_price = String.format("%.2f", price_double / 100);

                price = o.optString("price");
                price_double = Double.parseDouble(price);
                price = String.format("%.2f", price_double / 100);
                Log.v("zdx333","   crossed_price "+crossed_price+"   price-> "+price);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String price;
    public String crossed_price;
    public String is_crossed;

}
