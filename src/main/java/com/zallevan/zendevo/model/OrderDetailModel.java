/*
 * Builds an order's detail from a parsed JSON object. The constructor copies each top-level key as
 * text with optString and turns the four money fields from hundredths into two-decimal strings. It
 * then builds the nested ShipAddress and Coupon objects and fills the goods and deliver lists.
 * Goods, ShipAddress and Coupon are inner classes, so each one is created through the enclosing
 * order and keeps a reference to it. Every type is Serializable, so the whole graph, including the
 * nested lists, can be passed or stored as one object. A null JSON object leaves all strings null
 * and both lists empty.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailModel implements Serializable {

    public String id;
    public String uid;
    public String use_coupon;
    public String coupon_id;
    public String coupon_price;
    public String all_price;
    public String express_id;
    public String ship_address_id;
    public String price;
    public String create_time;
    public String update_time;
    public String is_pay;
    public String is_deliver;
    public String is_cancel;
    public String is_free_shipping;
    public String is_evaluate;
    public String order_refund_id;
    public String process_status;
    public String deliver_price;
    public String remark;
    public String transaction_id;
    public String pay_type;
    public String status;

    public List<String> deliver = new ArrayList<>();
    public ArrayList<Goods> goods = new ArrayList<>();

    public ShipAddress ship_address;
    public Coupon coupon;

    /**
     * Money keys are read as whole hundredths and divided by 100, so coupon_price "1999" becomes
     * "19.99" and "5" becomes "0.05". optString returns an empty string for a missing key, and
     * Double.parseDouble rejects it. A missing or non-numeric coupon_price, all_price, price or
     * deliver_price therefore makes this constructor throw NumberFormatException, and no object is
     * produced.
     */
    public OrderDetailModel(JSONObject o) {
        if (o != null) {
            id = o.optString("id");
            uid = o.optString("uid");
            use_coupon = o.optString("use_coupon");
            coupon_id = o.optString("coupon_id");
            coupon_price = o.optString("coupon_price");
            double coupon_price_double = Double.parseDouble(coupon_price);
            // String.format uses the default locale, so the decimal separator in the stored text
            // can differ from a dot.
            coupon_price = String.format("%.2f", coupon_price_double / 100);

            all_price = o.optString("all_price");
            double all_price_double = Double.parseDouble(all_price);
            all_price = String.format("%.2f", all_price_double / 100);

            express_id = o.optString("express_id");
            ship_address_id = o.optString("ship_address_id");
            price = o.optString("price");

            double price_double = Double.parseDouble(price);
            price = String.format("%.2f", price_double / 100);

            create_time = o.optString("create_time");
            update_time = o.optString("update_time");
            is_pay = o.optString("is_pay");
            is_deliver = o.optString("is_deliver");
            is_cancel = o.optString("is_cancel");
            is_free_shipping = o.optString("is_free_shipping");
            is_evaluate = o.optString("is_evaluate");
            order_refund_id = o.optString("order_refund_id");
            process_status = o.optString("process_status");

            deliver_price = o.optString("deliver_price");
            double deliver_price_double = Double.parseDouble(deliver_price);
            deliver_price = String.format("%.2f", deliver_price_double / 100);

            remark = o.optString("remark");
            transaction_id = o.optString("transaction_id");
            pay_type = o.optString("pay_type");
            status = o.optString("status");

            // optJSONObject gives null for an absent or non-object key, and the inner constructors
            // then leave all their fields null. Both objects are still created here, so they are
            // non-null even when the key is missing, though their fields may not be.
            ship_address = new ShipAddress(o.optJSONObject("ship_address"));
            coupon = new Coupon(o.optJSONObject("coupon"));


            // Each element goes through optJSONObject, so a non-object element still adds a Goods
            // whose fields stay null. Entries keep the array's order.
            JSONArray goodsArray = o.optJSONArray("goods");
            goods.clear();
            if (goodsArray != null && goodsArray.length() > 0) {
                for (int i = 0; i < goodsArray.length(); i++) {
                    goods.add(new Goods(goodsArray.optJSONObject(i)));
                }
            }

            // Each deliver element is kept as text through optString, in array order. An absent or
            // empty array leaves the list empty.
            JSONArray deliverArray = o.optJSONArray("deliver");
            deliver.clear();
            if (deliverArray != null && deliverArray.length() > 0) {
                for (int i = 0; i < deliverArray.length(); i++) {
                    deliver.add(deliverArray.optString(i));
                }
            }
        }

    }

    /**
     * Inner, non-static class, so each instance holds a reference to its outer order, and is
     * serialized with it.
     */
    public class Goods implements Serializable {
        public String id;
        public String good_id;
        public String count;
        public String is_evaluate;
        public String evaluate_id;
        public String order_id;
        public String name;
        public String images;
        public String price;
        public String create_time;
        public String update_time;
        public List<String> relationInfo = new ArrayList<>();

        /**
         * Only price is converted, using the same hundredths-to-two-decimals rule as the order. A
         * missing price therefore throws NumberFormatException here and also aborts the enclosing
         * order's constructor. count, the ids and the times stay as received text.
         */
        public Goods(JSONObject o) {
            if (o != null) {
                id = o.optString("id");
                good_id = o.optString("good_id");
                count = o.optString("count");
                is_evaluate = o.optString("is_evaluate");
                evaluate_id = o.optString("evaluate_id");
                order_id = o.optString("order_id");
                name = o.optString("name");
                images = o.optString("images");
                price = o.optString("price");

                double price_double = Double.parseDouble(price);
                price = String.format("%.2f", price_double / 100);

                create_time = o.optString("create_time");
                update_time = o.optString("update_time");

                // relationInfo is filled only from a non-empty array, and each entry is kept as a
                // string.
                JSONArray relationArray = o.optJSONArray("relationInfo");
                if (relationArray != null && relationArray.length() > 0) {
                    for (int i = 0; i < relationArray.length(); i++) {
                        relationInfo.add(relationArray.optString(i));
                    }
                }
            }
        }
    }

    /**
     * Plain copy of the address keys, with no conversion.
     */
    public class ShipAddress implements Serializable {

        public String id;
        public String uid;
        public String city;
        public String province;
        public String district;
        public String address;
        public String is_default;
        public String telphone;
        public String consignee;
        public String province_str;
        public String status;
        public String city_str;
        public String district_str;
        public String create_time;
        public String update_time;

        /**
         * A null object, which is what an absent ship_address key produces, leaves every field
         * null.
         */
        public ShipAddress(JSONObject o) {
            if (o != null) {
                id = o.optString("id");
                uid = o.optString("uid");
                city = o.optString("city");
                province = o.optString("province");
                district = o.optString("district");
                address = o.optString("address");
                is_default = o.optString("is_default");
                telphone = o.optString("telphone");
                consignee = o.optString("consignee");
                province_str = o.optString("province_str");
                status = o.optString("status");
                city_str = o.optString("city_str");
                district_str = o.optString("district_str");
                create_time = o.optString("create_time");
                update_time = o.optString("update_time");
            }
        }
    }

    /**
     * price is converted from hundredths, while conditions is kept as received text. This differs
     * from the coupon in OrderModel, which divides conditions by 100 as well.
     */
    public class Coupon implements Serializable {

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

        public Coupon(JSONObject o) {
            if (o != null) {
                id = o.optString("id");
                uid = o.optString("uid");
                coupon_id = o.optString("coupon_id");
                coupon_name = o.optString("coupon_name");
                start_time = o.optString("start_time");
                end_time = o.optString("end_time");
                is_use = o.optString("is_use");
                type = o.optString("type");
                conditions = o.optString("conditions");
                conditions = o.optString("conditions");
                price = o.optString("price");

                // An absent coupon key gives a null object and skips this parse. A coupon that is
                // present but has no numeric price throws NumberFormatException, which propagates
                // out of the order constructor.
                double price_double = Double.parseDouble(price);
                price = String.format("%.2f", price_double / 100);


                status = o.optString("status");
                oid = o.optString("oid");
                create_time = o.optString("create_time");
                update_time = o.optString("update_time");
            }
        }
    }
}
