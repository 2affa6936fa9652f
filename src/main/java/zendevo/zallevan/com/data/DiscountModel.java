/*
 * Builds a coupon record from a JSON object, copying each field as a string. The conditions and
 * price values are parsed as numbers, divided by 100 and formatted with two decimals. A null
 * object leaves every field null.
 */
package zendevo.zallevan.com.data;

import org.json.JSONObject;

public class DiscountModel {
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
	public String unix_time;
	public DiscountModel(JSONObject jo){
		if(jo != null){
			id = jo.optString("id");
			uid = jo.optString("uid");
			coupon_id = jo.optString("coupon_id");
			coupon_name = jo.optString("coupon_name");
			start_time = jo.optString("start_time");
			end_time = jo.optString("end_time");
			is_use = jo.optString("is_use");
			type = jo.optString("type");		
			// optString gives "" for a missing key, and parseDouble throws NumberFormatException
			// on "" or any non-numeric text, so the constructor then fails instead of leaving the
			// field empty.
			String tempC = jo.optString("conditions");
			Double tempDC = Double.parseDouble(tempC) / 100;
			// Amounts are stored in hundredths, so "1250" becomes 12.5 and is formatted as "12.50"
			// (with the decimal separator of the default locale).
			conditions = String.format("%.2f", tempDC);
			String tempP = jo.optString("price");
			Double tempDP = Double.parseDouble(tempP) / 100;
			price = String.format("%.2f", tempDP);
			status = jo.optString("status");
			oid = jo.optString("oid");
			create_time = jo.optString("create_time");
			update_time = jo.optString("update_time");
			unix_time = jo.optString("unix_time");
		}
	}
}
