/*
 * Parses a full order from a JSON object into text fields and converts coupon_price, price,
 * all_price and deliver_price from hundredths into two-decimal strings. It also builds a
 * ShipAddressModel, a nested coupon, a deliver list and OrderGoods entries. The address uses the
 * separate top-level ShipAddressModel, while coupon and OrderGoods are inner classes created
 * through the enclosing order. Each type is Serializable, so the assembled order can move as one
 * object. A null JSON object leaves every field null and both lists empty.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderModel implements Serializable {

    public String id;
    public String uid;
    public String use_coupon;
    public String coupon_id;
    public String coupon_price;
    public String price;
    public String all_price;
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
    public String create_time;
    public String update_time;

    public List<String> deliver = new ArrayList<>();
    public List<OrderGoods> goodsArrayList = new ArrayList<>();


    public ShipAddressModel ship_address;
    public coupon coupon;

    /**
     * A missing or non-numeric value in any of the four money keys makes Double.parseDouble throw
     * NumberFormatException, so no OrderModel is built. For example, all_price "0" becomes "0.00"
     * and "250" becomes "2.50".
     */
    public OrderModel(JSONObject o) {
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

            all_price = o.optString("all_price");
            double all_price_double = Double.parseDouble(all_price);
            all_price = String.format("%.2f", all_price_double / 100);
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
            create_time = o.optString("create_time");
            update_time = o.optString("update_time");
            // Both nested objects are built even when their keys are absent. optJSONObject then
            // yields null and their fields stay null, so the coupon's numeric parsing is skipped
            // rather than failing.
            ship_address = new ShipAddressModel(o.optJSONObject("ship_address"));
            coupon = new coupon(o.optJSONObject("coupon"));

            // deliver is cleared only when a non-empty array arrives. An absent or empty array
            // leaves the list as it was, which in a fresh instance is empty.
            JSONArray deliverArray = o.optJSONArray("deliver");
            if (deliverArray != null && deliverArray.length() > 0) {
                deliver.clear();
                for (int i = 0; i < deliverArray.length(); i++) {
                    deliver.add(deliverArray.optString(i));
                }
            }

            // Entries keep the array's order, and a non-object element still adds an OrderGoods
            // with null fields.
            JSONArray goodsArray = o.optJSONArray("goods");
            goodsArrayList.clear();
            if (goodsArray != null && goodsArray.length() > 0) {
                for (int i = 0; i < goodsArray.length(); i++) {
                    goodsArrayList.add(new OrderGoods(goodsArray.optJSONObject(i)));
                }
            }


        }
    }

    public class OrderGoods implements Serializable {

        public String id;
        public String good_id;
        public String price;
        public String count;
        public String is_evaluate;
        public String evaluate_id;
        public String order_id;
        public String create_time;
        public String update_time;
        public String name;
        public String images;
        public String has_activity; // "1": bought at a running flash sale's price
        public List<String> relationInfo = new ArrayList<>();

        /**
         * price must parse as a number, or this constructor and the enclosing one throw
         * NumberFormatException. count and the ids stay as text.
         */
        public OrderGoods(JSONObject o) {
            if (o != null) {
                id = o.optString("id");
                good_id = o.optString("good_id");
                price = o.optString("price");
                double price_double = Double.parseDouble(price);
                price = String.format("%.2f", price_double / 100);

                count = o.optString("count");
                is_evaluate = o.optString("is_evaluate");
                evaluate_id = o.optString("evaluate_id");
                order_id = o.optString("order_id");
                create_time = o.optString("create_time");
                update_time = o.optString("update_time");
                name = o.optString("name");
                images = o.optString("images");
                has_activity = o.optString("has_activity");
                // relationInfo is replaced only when a non-empty array is present.
                JSONArray arrays =  o.optJSONArray("relationInfo");
                if (arrays != null && arrays.length() > 0){
                    relationInfo.clear();
                    for (int i = 0; i<arrays.length();i++){
                        relationInfo.add(arrays.optString(i));
                    }
                }
            }

        }
    }

    /**
     * Both conditions and price are divided by 100 here, so conditions "10000" becomes "100.00".
     */
    public class coupon implements Serializable{

        public String id;
        public String uid;
        public String coupon_id;
        public String coupon_name;
        public String start_time;
        public String end_time;
        public String is_use;
        public String type;
        public String conditions;
        public String price;
        public String status;
        public String oid;
        public String create_time;
        public String update_time;

        public coupon(JSONObject o) {
            if(o != null){
                id = o.optString("id");
                uid = o.optString("uid");
                coupon_id = o.optString("coupon_id");
                coupon_name = o.optString("coupon_name");
                start_time = o.optString("start_time");
                end_time = o.optString("end_time");
                is_use = o.optString("is_use");
                type = o.optString("type");
                conditions = o.optString("conditions");
                // A coupon that is present without numeric conditions or price throws
                // NumberFormatException from here, out of the order constructor.
                conditions = String.format("%.2f",Double.parseDouble(conditions)/100);
                price = o.optString("price");
                price = String.format("%.2f",Double.parseDouble(price)/100);
                status = o.optString("status");
                oid = o.optString("oid");
                create_time = o.optString("create_time");
                update_time = o.optString("update_time");
            }
        }
    }
}
