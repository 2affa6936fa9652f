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
            // Any failure is caught, so a missing price leaves price null while crossed_price may
            // already be set.
            try {
                Log.v("zdx3333","  ooo->  "+o.toString());
                is_crossed = o.optString("is_crossed");
                crossed_price = o.optString("crossed_price");
                double deliver_price_double = Double.parseDouble(crossed_price);
                crossed_price = String.format("%.2f", deliver_price_double / 100);

                price = o.optString("price");
                deliver_price_double = Double.parseDouble(price);
                price = String.format("%.2f", deliver_price_double / 100);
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
