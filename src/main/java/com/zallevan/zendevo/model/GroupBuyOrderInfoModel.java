/*
 * Parses one group-buy order: identifiers, payment, delivery, cancel and evaluation flags,
 * timestamps, the shipping address through ShipAddressModel and the ordered product through
 * GroupBuyOrderGoodInfoModel. The two money fields, price and deliver_price, are converted from
 * hundredths to two-decimal strings; all other values are copied as strings. Both nested objects
 * are built even when their keys are missing, by passing null. A null input leaves every field
 * null.
 */
package com.zallevan.zendevo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupBuyOrderInfoModel implements Serializable {
    public String id;
    public String uid;
    public String order_sn;
    public String group_id;
    public String price;
    public String express_id;
    public String ship_address_id;
    public String is_pay;
    public String is_deliver;
    public String is_cancel;
    public String is_get;
    public String is_free_shipping;
    public String order_refund_id;
    public String deliver_price;
    public String remark;
    public String transaction_id;
    public String pay_type;
    public String load_data;
    public String status;
    public String clear_stock;
    public String is_cart;
    public String is_evaluate;
    public String evaluate_id;
    public String source;
    public String create_time;
    public String update_time;
    public String expired_time;
    public String process_status;
    public ShipAddressModel ship_address;
    public GroupBuyOrderGoodInfoModel good_info;

    public GroupBuyOrderInfoModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            this.uid = jsonObject.optString("uid");
            this.order_sn = jsonObject.optString("order_sn");
            this.group_id = jsonObject.optString("group_id");
            // For example, 2990 becomes "29.90"; a missing price gives "", which
            // Double.parseDouble rejects with NumberFormatException, so no object is returned.
            this.price = String.format("%.2f", Double.parseDouble(jsonObject.optString("price")) / 100);
            this.express_id = jsonObject.optString("express_id");
            this.ship_address_id = jsonObject.optString("ship_address_id");
            this.is_pay = jsonObject.optString("is_pay");
            this.is_deliver = jsonObject.optString("is_deliver");
            this.is_cancel = jsonObject.optString("is_cancel");
            this.is_get = jsonObject.optString("is_get");
            this.is_free_shipping = jsonObject.optString("is_free_shipping");
            this.order_refund_id = jsonObject.optString("order_refund_id");
            // deliver_price must also be present and numeric, e.g. 800 becomes "8.00"; unlike the
            // freight amounts in GoodsDetailModel, there is no fallback to 0.
            this.deliver_price = String.format("%.2f", Double.parseDouble(jsonObject.optString("deliver_price")) / 100);
            this.remark = jsonObject.optString("remark");
            this.transaction_id = jsonObject.optString("transaction_id");
            this.pay_type = jsonObject.optString("pay_type");
            this.load_data = jsonObject.optString("load_data");
            this.status = jsonObject.optString("status");
            this.clear_stock = jsonObject.optString("clear_stock");
            this.is_cart = jsonObject.optString("is_cart");
            this.is_evaluate = jsonObject.optString("is_evaluate");
            this.evaluate_id = jsonObject.optString("evaluate_id");
            this.source = jsonObject.optString("source");
            this.create_time = jsonObject.optString("create_time");
            this.update_time = jsonObject.optString("update_time");
            this.expired_time = jsonObject.optString("expired_time");
            this.process_status = jsonObject.optString("process_status");
            // ShipAddressModel receives null when ship_address is absent or is not an object.
            this.ship_address = new ShipAddressModel(jsonObject.optJSONObject("ship_address"));
            // Given null, GroupBuyOrderGoodInfoModel leaves its strings null and is_relation_attr
            // empty, so good_info is never null for non-null input.
            this.good_info = new GroupBuyOrderGoodInfoModel(jsonObject.optJSONObject("good_info"));
        }
    }
}
