/*
 * Parses one order row from a JSON object. Scalar keys are copied as text, four money keys are
 * converted from hundredths into two-decimal strings, and the goods array becomes Goods entries
 * that each hold an Info object. After parsing, the constructor stamps every Goods with the
 * order's id and process_status, so either value can be read from an item alone. Goods and Info
 * are inner classes created through the enclosing order, and a null JSON object leaves every field
 * null and the list empty.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderItemModel implements Serializable{

    public String id;
    public String uid;
    public String use_coupon;
    public String coupon_id;
    public String coupon_price;
    public String price;
    public String total_price;
    public String express_id;
    public String ship_address_id;
    public String is_pay;
    public String is_deliver;
    public String is_cancel;
    public String is_free_shipping;
    public String is_evaluate;
    public String order_refund_id;

    public String deliver_price;
    public String remark;

    public String transaction_id;
    public String pay_type;
    public String status;
    public String clear_stock;
    public String create_time;
    public String update_time;
    public String expired_time;
    public String refund_status;
    public String process_status;
    public String not_to_pay;

    public List<Goods> goodsList = new ArrayList<>();

    /**
     * coupon_price, price, total_price and deliver_price must be numeric. A missing key gives
     * optString's empty string, and Double.parseDouble then throws NumberFormatException. For
     * example, total_price "12050" is stored as "120.50".
     */
    public OrderItemModel(JSONObject o) {
        if (o != null) {
            id = o.optString("id");
            uid = o.optString("uid");
            use_coupon = o.optString("use_coupon");
            coupon_id = o.optString("coupon_id");
            coupon_price = o.optString("coupon_price");
            double coupon_price_double = Double.parseDouble(coupon_price);
            coupon_price = String.format("%.2f", coupon_price_double / 100);

            price = o.optString("price");

            double price_double = Double.parseDouble(price);
            price = String.format("%.2f", price_double / 100);

            total_price = o.optString("total_price");
            double total_price_double = Double.parseDouble(total_price);
            total_price = String.format("%.2f", total_price_double / 100);

            express_id = o.optString("express_id");
            ship_address_id = o.optString("ship_address_id");
            is_pay = o.optString("is_pay");
            is_deliver = o.optString("is_deliver");
            is_cancel = o.optString("is_cancel");
            is_free_shipping = o.optString("is_free_shipping");
            is_evaluate = o.optString("is_evaluate");
            order_refund_id = o.optString("order_refund_id");

            deliver_price = o.optString("deliver_price");
            double deliver_price_double = Double.parseDouble(deliver_price);
            deliver_price = String.format("%.2f", deliver_price_double / 100);

            remark = o.optString("remark");
            transaction_id = o.optString("transaction_id");
            pay_type = o.optString("pay_type");
            status = o.optString("status");
            clear_stock = o.optString("clear_stock");
            create_time = o.optString("create_time");
            update_time = o.optString("update_time");
            expired_time = o.optString("expired_time");
            refund_status = o.optString("refund_status");
            process_status = o.optString("process_status");
            not_to_pay = o.optString("not_to_pay");

            // A non-object element still adds a Goods with null fields, and the stamping loop
            // below then sets its id and process_status.
            JSONArray goodsArray = o.optJSONArray("goods");
            goodsList.clear();
            if (goodsArray != null && goodsArray.length() > 0) {
                for (int i = 0; i < goodsArray.length(); i++) {
                    goodsList.add(new Goods(goodsArray.optJSONObject(i)));
                }
            }

            // each item carries the order's id and process status
            for (int i = 0;i<goodsList.size();i++){
                Goods g = goodsList.get(i);
                g.process_status = process_status;
                // This replaces the id parsed from the item's own JSON, so afterwards Goods.id
                // holds the order's id, not the item's.
                g.id = id;
                goodsList.set(i,g);
            }
        }

    }


    /**
     * Unlike the order's money fields, an item's price is kept as received text and is not divided
     * by 100. process_status is filled only by the enclosing order's constructor, not by this one.
     */
    public class Goods implements Serializable {
        public String id;
        public String price;
        public String count;
        public String good_id;
        public String status;
        public String process_status;

        public Info info;

        public Goods(JSONObject o) {
            if (o != null) {
                id = o.optString("id");
                price = o.optString("price");
                count = o.optString("count");
                good_id = o.optString("good_id");

                // info is created even when the key is absent; in that case it is non-null but all
                // its fields are null.
                info = new Info(o.optJSONObject("info"));
            }

        }
    }

    public class Info implements Serializable {
        public String id;
        public String name;
        public String img_list;

        /**
         * Copies id, name and img_list as plain text; img_list is not split into parts.
         */
        public Info(JSONObject o) {
            if (o != null) {
                id = o.optString("id");
                name = o.optString("name");
                img_list = o.optString("img_list");
            }
        }
    }
}
